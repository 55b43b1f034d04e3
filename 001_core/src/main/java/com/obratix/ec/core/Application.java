/*
 * Starts the Spring Boot application, passing Application itself as the only configuration source
 * to the builder.
 */
package com.obratix.ec.core;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class Application {
    public static void main(String[] args) {
        new SpringApplicationBuilder().sources(Application.class).run(args);
    }
}
