// Stand-in for the MSA device-identifier SDK (not served): a listener type that
// com.bun.miitmdid.c.d.a accepts; nothing here calls it.
package com.bun.supplier;

public interface SupplierListener {
}
