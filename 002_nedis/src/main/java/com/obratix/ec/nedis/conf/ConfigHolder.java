/*
 * loads a NedisConfig by unmarshalling the named XML resource found through this class's class
 * loader. Every failure is reported as an unchecked NedisException.
 */
package com.obratix.ec.nedis.conf;

import com.obratix.ec.nedis.exception.NedisException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class ConfigHolder {

    /**
     * read the nedis xml config file of this name from the classpath
     */
    public static NedisConfig getNedisConfig(String fileName) {
        try (InputStream in = ConfigHolder.class.getClassLoader().getResourceAsStream(fileName)) {
            // a missing resource shows up as a null stream. The NedisException thrown here is not
            // caught below, because it is unchecked.
            if (in == null) {
                throw new NedisException("nedis config file " + fileName + " is not found in classpath");
            }
            // a new JAXBContext is built on every call.
            return (NedisConfig) JAXBContext.newInstance(NedisConfig.class).createUnmarshaller().unmarshal(in);
        } catch (IOException | JAXBException e) {
            throw new NedisException("nedis config file " + fileName + " cannot be read", e);
        }
    }
}
