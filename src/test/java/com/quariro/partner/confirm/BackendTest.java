/*
 * Starts the Spring XML back end once for the class and drives it through ActiveMQ. The first test
 * marks two wafers of a lot as sent and sends both wafermap bodies to the confirm queue. It then
 * expects one aggregated lot on the confirmed lot topic, no unconfirmed transfer left for either
 * checksum, and an audit step. The second test publishes a body that matches no transfer on the
 * confirmed topic and expects an error report at the configured exceptions endpoint. Both tests
 * share one Spring context, Camel context and broker.
 */
package com.quariro.partner.confirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.quariro.dto.LotVO;
import com.quariro.dto.WaferVO;
import com.quariro.dto.WafermapVO;
import com.quariro.partner.wafertransfer.interfaces.MarkAsSentProcessor;
import com.quariro.partner.wafertransfer.interfaces.WaferTransferInterface;
import com.quariro.services.audit.model.Step;

import java.util.Collections;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.impl.DefaultExchange;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The back end as it starts: the Spring XML with its broker, routes and beans.
 */
public class BackendTest {

    /**
     * Base name of the confirmed topics; the lot topic appends ".lot" to it.
     */
    private static final String CONFIRMED = "com.quariro.ewafermap.shipments.confirmed";

    // One context for the class: the audit producer stays bound to the first context of the JVM.
    private static ClassPathXmlApplicationContext spring;
    private static CamelContext camel;
    private static ProducerTemplate producer;
    private static ConsumerTemplate consumer;

    @BeforeClass
    public static void start() throws Exception {
        // Loads the whole back end; the wait below looks its broker up under the name "localhost".
        spring = new ClassPathXmlApplicationContext("META-INF/spring/camel-context.xml");
        camel = spring.getBean(CamelContext.class);
        producer = camel.createProducerTemplate();
        consumer = camel.createConsumerTemplate();
        // Added after start-up so that lots published on the confirmed lot topic reach a mock the
        // test can assert on.
        camel.addRoutes(new RouteBuilder() {
            @Override
            public void configure() {
                from("activemq:topic:" + CONFIRMED + ".lot").to("mock:lots");
            }
        });
        // topic subscribers only see what is published after they subscribed
        for (String topic : new String[] {CONFIRMED, CONFIRMED + ".lot"}) {
            Destination destination = BrokerRegistry.getInstance().lookup("localhost")
                    .getDestination(new ActiveMQTopic(topic));
            // Waits up to 100 × 50 ms = 5 s per topic for a subscriber. If none appears, the loop
            // just ends and the tests still run.
            for (int i = 0; i < 100 && destination.getConsumers().isEmpty(); i++) {
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stop() {
        spring.close();
    }

    /**
     * Builds wafer n with one wafermap and a "filename" config entry of "wafer" + n; for example,
     * wafer(2) gets "wafer2".
     */
    private static WaferVO wafer(int wafernumber) {
        WafermapVO wafermap = new WafermapVO(null, "wafer" + wafernumber, "wafermap" + wafernumber,
                Collections.<String, Integer>emptyMap());
        return new WaferVO(null, wafernumber, null, Collections.<String>emptySet(), ImmutableSet.of(wafermap),
                ImmutableMap.of("filename", "wafer" + wafernumber));
    }

    @Test
    public void confirmedWafersOfALotArriveAsOneLotAndAreAudited() throws Exception {
        // wafersInLot is 2 and the lot holds both wafers, so aggregating both confirmations
        // reaches the expected count.
        LotVO lot = new LotVO(null, "A12345", "201210600", 2, null, null, "X1", ImmutableSet.of(wafer(1), wafer(2)),
                Collections.<String, String>emptyMap());
        WaferTransferInterface wti = spring.getBean("waferTransferInterface", WaferTransferInterface.class);
        MarkAsSentProcessor markAsSent = new MarkAsSentProcessor(wti);
        // Each wafer is marked as sent with its own body bytes, so the two transfers get different
        // checksums, which the confirm messages below match.
        for (WaferVO wafer : lot.getWafers()) {
            Exchange sent = new DefaultExchange(camel);
            sent.getIn().setHeader("lot", lot);
            sent.getIn().setHeader("wafer", wafer);
            sent.getIn().setBody(("map of wafer " + wafer.getWafernumber()).getBytes());
            markAsSent.process(sent);
        }
        MockEndpoint lots = camel.getEndpoint("mock:lots", MockEndpoint.class);
        // The expectation is set before anything is sent to the confirm queue, so the one
        // aggregated lot is counted.
        lots.expectedMessageCount(1);

        // These bodies equal the ones marked as sent, so each confirms one transfer by checksum.
        producer.sendBody("activemq:confirm", "map of wafer 1".getBytes());
        producer.sendBody("activemq:confirm", "map of wafer 2".getBytes());

        lots.assertIsSatisfied();
        LotVO confirmed = lots.getReceivedExchanges().get(0).getIn().getBody(LotVO.class);
        assertEquals("A12345", confirmed.getName());
        assertEquals(2, confirmed.getWafers().size());
        // A second confirm by the same checksum finds nothing, which shows the route already
        // confirmed both transfers.
        assertTrue(wti.confirmAndReturnWafermapTransfersByChecksum("map of wafer 1".getBytes()).isEmpty());
        assertTrue(wti.confirmAndReturnWafermapTransfersByChecksum("map of wafer 2".getBytes()).isEmpty());
        // Waits up to 5 s for an audit step; null means none was published in time.
        Step step = consumer.receiveBody("activemq:audit.trace", 5000, Step.class);
        assertNotNull(step);
        assertNotNull(step.getProcessId());
    }

    @Test
    public void aBodyThatIsNoTransferIsReportedAfterTheRetries() throws Exception {
        producer.sendBody("activemq:topic:" + CONFIRMED, "no transfer");

        // The 10 s wait must cover the retries that come before the report.
        Exchange report = consumer.receive(camel.resolvePropertyPlaceholders("{{exceptions.to}}"), 10000);
        assertNotNull(report);
        assertEquals("class java.lang.IllegalArgumentException", report.getIn().getHeader("ExceptionType"));
        // The report body holds the failing message body after a "Body:" line.
        assertTrue(report.getIn().getBody(String.class).contains("Body: \nno transfer"));
    }
}
