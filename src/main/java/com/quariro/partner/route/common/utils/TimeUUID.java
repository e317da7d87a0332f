/*
 * Hands out version 1 UUIDs from one time-based generator, created once when the class loads and
 * shared by all callers.
 */
package com.quariro.partner.route.common.utils;

import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

import java.util.UUID;

/**
 * Time-based (version 1) UUIDs.
 */
public final class TimeUUID {

    private static final TimeBasedGenerator GENERATOR = Generators.timeBasedGenerator();

    private TimeUUID() {
    }

    public static UUID getTimeUUID() {
        return GENERATOR.generate();
    }
}
