/*
 * Tests a partner route written with the project's RouteBuilder. Lots for partner X1 pass the
 * filter, go through the convert step for format "x1" with a shared datastore, and are marked to
 * be processed. Each wafermap's "x1" bytes are then read back from the store and sent one by one
 * to a mock partner. Lots of other partners are dropped, and a failing delivery is retried and
 * then reported to a mock exceptions endpoint. One Camel context, using ActiveMQ on an in-JVM
 * broker, serves the whole class.
 */
package com.quariro.partner.route;

import static org.junit.Assert.assertEquals;

import com.quariro.datastore.wafermap.WafermapDataStore;
import com.quariro.dto.LotVO;
import com.quariro.dto.utils.LotUtils;
import com.quariro.partner.route.common.RouteBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.activemq.camel.component.ActiveMQComponent;
import org.apache.camel.CamelContext;
import org.apache.camel.EndpointInject;
import org.apache.camel.Message;
import org.apache.camel.Produce;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.test.junit4.CamelTestSupport;
import org.junit.Test;

/**
 * A partner route as partners write them: lots of partner X1 are converted, handed to the partner and each
 * converted wafermap is delivered.
 */
public class PartnerRouteTest extends CamelTestSupport {

    @EndpointInject(uri = "mock:partner")
    private MockEndpoint partner;

    @EndpointInject(uri = "mock:exceptions")
    private MockEndpoint exceptions;

    @Produce(uri = "direct:lots")
    private ProducerTemplate lots;

    @Override
    public boolean isCreateCamelContextPerClass() {
        // the audit producer stays bound to the first context of the JVM
        return true;
    }

    @Override
    protected CamelContext createCamelContext() throws Exception {
        CamelContext context = super.createCamelContext();
        // An in-JVM broker with no persistence and no JMX, so the tests need no running broker and
        // write no store.
        ActiveMQComponent activemq = ActiveMQComponent.activeMQComponent("vm://partner?broker.persistent=false&broker.useJmx=false");
        // Trusting all packages lets ActiveMQ deserialize object messages of the project's
        // classes.
        activemq.setTrustAllPackages(true);
        context.addComponent("activemq", activemq);
        return context;
    }

    @Override
    protected Properties useOverridePropertiesWithPropertiesComponent() {
        Properties properties = new Properties();
        // A 10 ms redelivery delay keeps the retry test short; reports go to the mock so they can
        // be counted.
        properties.put("redeliveryDelay", "10");
        properties.put("exceptions.to", "mock:exceptions");
        return properties;
    }

    @Override
    protected RouteBuilder createRouteBuilder() {
        final WafermapDataStore store = new WafermapDataStore();
        return new RouteBuilder() {
            @Override
            public void routes() {
                // Only lots passing hasPartner("X1") go on; the ignore test relies on a Y2 lot
                // stopping here.
                from("direct:lots").filter(hasPartner("X1"))
                        .bean(new MockConvertor("x1", store), "convert")
                        .bean(new MockPartner(), "markAsToBeProcessed")
                        .process(exchange -> {
                            // Collects the bytes stored under each wafermap's "x1" key, in wafer
                            // and wafermap order. The function returns each wafermap unchanged, so
                            // the lot eachWafermap returns is dropped and only the list is used.
                            List<byte[]> wafermaps = new ArrayList<byte[]>();
                            LotUtils.eachWafermap(exchange.getIn().getBody(LotVO.class), (lot, wafer, wafermap) -> {
                                wafermaps.add(store.get(wafermap.getExternalFormats().get("x1")));
                                return wafermap;
                            });
                            // The body becomes a list of byte arrays, and split(body()) sends each
                            // array to the partner as its own message.
                            exchange.getIn().setBody(wafermaps);
                        })
                        .split(body()).to("mock:partner");
            }
        };
    }

    @Test
    public void deliversTheConvertedWafermapsOfItsPartner() throws Exception {
        PartnerTestSupport.sendAndVerify("X1", partner, lots);
    }

    @Test
    public void ignoresLotsOfOtherPartners() throws Exception {
        partner.expectedMessageCount(0);
        lots.sendBody(PartnerTestSupport.createLot("Y2"));
        partner.assertIsSatisfied();
    }

    @Test
    public void reportsAFailedDeliveryAfterTwoRedeliveries() throws Exception {
        PartnerTestSupport.sendAndFail("X1", partner, lots, exceptions);

        // 3 is the first delivery plus the two redeliveries.
        assertEquals(3, partner.getReceivedCounter());
        assertEquals(1, exceptions.getReceivedCounter());
        Message report = exceptions.getReceivedExchanges().get(0).getIn();
        assertEquals("class java.lang.Exception", report.getHeader("ExceptionType"));
        assertEquals("Exception: Simulated exception", report.getHeader("ExceptionSummary"));
        assertEquals("mock://partner", report.getHeader("ExceptionOrigin"));
    }

    /**
     * sendAndFail must fail its assertion when the report endpoint receives nothing; the 100 ms
     * wait keeps that failure quick.
     */
    @Test(expected = AssertionError.class)
    public void sendAndFailNoticesAMissingReport() throws Exception {
        MockEndpoint unreported = getMockEndpoint("mock:unreported");
        unreported.setResultWaitTime(100);
        PartnerTestSupport.sendAndFail("X1", partner, lots, unreported);
    }
}
