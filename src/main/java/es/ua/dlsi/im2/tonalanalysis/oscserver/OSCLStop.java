package es.ua.dlsi.im2.tonalanalysis.oscserver;

import com.illposed.osc.OSCPortIn;

/**
 * OSC reply to stop the OSC server.
 * REQUEST: "/stop" args
 * REPLY: OSC_OK
 * The params value is unused.
 */
public class OSCLStop extends OSCAbstractListener {

    OSCPortIn server;

    /**
     * An alive OSC server is needed.
     * @param server 
     */
    public OSCLStop(OSCPortIn server) {
        OSC_SERVICE="/stop";
        this.server = server;
    }

    @Override
    protected void doAction(Object[] params) throws Exception {
        reply(OSC_OK,"");
        server.stopListening();
        // Frees the port; the listening thread ends on the closed socket.
        server.close();
    }


}
