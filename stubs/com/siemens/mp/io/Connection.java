/*
 * Stand-in for the Siemens phone API (com.siemens.mp.io.Connection), which no registry serves. The
 * phone network is not rebuilt: send prints the recipient and the text it was given, and an
 * incoming SMS is a file that a user of this machine puts into the folder named by the system
 * property sms.inbox. Each file found there is taken away and its bytes go to the listener.
 */
package com.siemens.mp.io;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class Connection {
    private static Thread inboxReader;
    private static volatile ConnectionListener receiver;
    private final String address;

    /** address is "SMS:", the number, then what may follow after another colon. */
    public Connection(String address) {
        this.address = address;
    }

    public void setListener(ConnectionListener listener) {
        receiver = listener;
        String inbox = System.getProperty("sms.inbox");
        synchronized (Connection.class) {
            if (listener != null && inbox != null && inboxReader == null) {
                inboxReader = new Thread(() -> readInbox(new File(inbox)));
                inboxReader.setDaemon(true);
                inboxReader.start();
            }
        }
    }

    public void send(byte[] data) {
        String number = address.split(":")[1];
        System.out.println("[sms] to " + number + ": " + new String(data));
    }

    private static void readInbox(File inbox) {
        inbox.mkdirs();
        while (true) {
            File[] messages = inbox.listFiles();
            if (messages != null && receiver != null) {
                Arrays.sort(messages);
                for (File message : messages) {
                    try {
                        byte[] data = Files.readAllBytes(message.toPath());
                        if (message.delete()) {
                            receiver.receiveData(data);
                        }
                    } catch (Exception e) {
                        System.out.println("[sms] cannot read " + message + ": " + e);
                    }
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
