/*
 * Stand-in for the Siemens phone API (com.siemens.mp.io.Connection), which no registry serves. The
 * phone network is not rebuilt: send prints the recipient and the text it was given.
 */
package com.siemens.mp.io;

public class Connection {
    private final String address;
    private ConnectionListener listener;

    /** address is "SMS:number" or "SMS:port:number". */
    public Connection(String address) {
        this.address = address;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void send(byte[] data) {
        String number = address.substring(address.indexOf(':') + 1);
        System.out.println("[sms] to " + number + ": " + new String(data));
    }
}
