/*
 * Sends one OSC message, an integer and a string under the address "/sayhello", to port 3000 on
 * the local host, the port OSCServer's main listens on, and prints a note to standard error if
 * sending fails.
 */
package es.ua.dlsi.im2.tonalanalysis.oscserver;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.net.InetAddress;

/**
 * Small demo client to test the OSC server
 */
public class OSCClient {

    public static void main(String[] args) {
        try {
            OSCPortOut sender = new OSCPortOut(InetAddress.getByName("localhost"),3000);
            Object[] params = new Object[2];
            params[0] = new Integer(3);
            params[1]="hello";
            OSCMessage msg = new OSCMessage("/sayhello",params);
            sender.send(msg);
        } catch(Exception e) {
            System.err.println("Couldn't send");
        }
    }

}
