// Stand-in for the MSA device-identifier SDK (not served): the identifiers of the device.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
