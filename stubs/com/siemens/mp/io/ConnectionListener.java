/*
 * Stand-in for the Siemens phone API (com.siemens.mp.io.ConnectionListener), which no registry
 * serves: receives the bytes of incoming SMS.
 */
package com.siemens.mp.io;

public interface ConnectionListener {
    void receiveData(byte[] data);
}
