/*
 * Supplies the default configuration file name nedis-cluster.xml, or a caller's file name and
 * config object, to the NedisVN superclass.
 */
package com.obratix.ec.nedis.bootstrap;

import com.obratix.ec.nedis.conf.NedisConfig;

public class Nedis extends NedisVN {

    public Nedis() {
        super("nedis-cluster.xml");
    }

    public Nedis(String fileName) {
        super(fileName);
    }

    public Nedis(String fileName, NedisConfig nedisConfig) {
        super(fileName,nedisConfig);
    }
}
