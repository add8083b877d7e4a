/*
 * Reports whether a module needs a conductor and whether it is one.
 */
package com.lanrozo.modules;

public interface RequiresConductor {

    boolean requiresConductor();

    boolean isConductor();

}
