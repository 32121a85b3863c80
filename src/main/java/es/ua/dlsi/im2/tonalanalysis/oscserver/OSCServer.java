package es.ua.dlsi.im2.tonalanalysis.oscserver;

import com.illposed.osc.OSCPort;
import com.illposed.osc.OSCPortIn;

/**
 * Provides the access to the tonal analysis. It uses a server
 * which accepts Open Sound Control (OSC) messages.
 * See http://opensoundcontrol.org/introduction-osc
 */
public class OSCServer {
    
    private int port;
    private OSCPortIn receiver=null;

    public OSCServer() {
        port = OSCPort.defaultSCLangOSCPort();
    }

    public OSCServer(int port) {
        this.port = port;
    }
    /**
     * Adds a listener to the OSC server.
     * @param listener 
     */
    private void addListener(OSCAbstractListener listener) {
        if (receiver != null) {
            receiver.addListener(listener.getService(), listener);
            System.out.println("OSCServer: added service "+listener.getService());
        }
    }

    public void run() {
        try {
            receiver = new OSCPortIn(port);
            System.out.println("OSCServer: listening on port "+port);
            addListener(new OSCLCheck());
            addListener(new OSCLStop(receiver));
            addListener(new OSCLHarmonicAnalysis());
            addListener(new OSCLTonalAnalysis());

            receiver.startListening();
        } catch(Exception e) {
            e.printStackTrace();
        }        
    }
    
    
    public static void main(String[] args) {
        OSCServer server = new OSCServer(3000);
        server.run();
    }

}
