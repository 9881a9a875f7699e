// Stand-in for the MSA device-identifier SDK (not served): the callback that receives the ids.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
