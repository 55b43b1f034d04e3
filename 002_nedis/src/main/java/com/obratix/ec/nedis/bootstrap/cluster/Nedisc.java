/*
 * Adds no members; its implicit no-argument constructor calls Nedis(), which loads
 * nedis-cluster.xml.
 */
package com.obratix.ec.nedis.bootstrap.cluster;

import com.obratix.ec.nedis.bootstrap.Nedis;

public class Nedisc extends Nedis {

}
