/*
 * Starts the whole Spring application context and checks that it holds the Application bean, so
 * any broken configuration or wiring makes this test fail at startup.
 */
package com.obratix.ec.core;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertNotNull;

@SpringBootTest
class ApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Test
    void contextStarts() {
        assertNotNull(context.getBean(Application.class));
    }
}
