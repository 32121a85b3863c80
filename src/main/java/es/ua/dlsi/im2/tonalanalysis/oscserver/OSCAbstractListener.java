package es.ua.dlsi.im2.tonalanalysis.oscserver;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.net.InetAddress;
import java.util.Date;

/**
 * Generic listener for the different OSC services provided by the tonal analysis
 * system.
 * 
 * Log messages are written to the standard error output. Errors raised while
 * doing an action are replied with OSC_ERROR.
 */
public abstract class OSCAbstractListener implements OSCListener {

    /**
     * The OSC service managed
     */
    protected String OSC_SERVICE="";
    /**
     * Standard reply when the service was done ok.
     */
    protected String OSC_OK = "/ok";
    /**
     * Standard reply when an error occurred
     */
    protected String OSC_ERROR = "/error";
    
    public String getService() {
        return OSC_SERVICE;
    }
    /**
     * Sends a reply to the OSC server
     * @param status The OSC service of the reply
     * @param arguments The data to send 
     */
    protected void reply(String status, Object ... arguments) {
        try {
            OSCPortOut sender = new OSCPortOut(InetAddress.getByName("localhost"),7001);
            OSCMessage msg = new OSCMessage(status,arguments);
            try {
                sender.send(msg);
            } finally {
                sender.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }        
    }    
    /**
     * Logs a message of an OSC request
     * @param message
     */
    protected void log(OSCMessage message) {
        String msg = "";
        for (Object obj: message.getArguments()) {
            msg += obj.toString()+" ";
        }
        log("message received: "+msg);
    }
    protected void log(String msg) {
        System.err.println("["+ OSC_SERVICE +"] "+msg);
    }
    /**
     * Does the action expressed in the arguments. The actions to do should be
     * implemented in the sub classes.
     * @param arguments The parameters of the action to do
     * @throws Exception 
     */
    protected abstract void doAction(Object[] arguments) throws Exception;
    
    @Override
    public void acceptMessage(Date time, OSCMessage message) {
        try {
            log(message);
            doAction(message.getArguments());
        } catch(Exception e) {
            e.printStackTrace();
            String msg = "An error occurred with arguments: ";
            for (Object arg: message.getArguments())
                msg+= arg.toString()+" ";
            msg += "\n"+e.getMessage();
            reply(OSC_ERROR,msg);
        }
    }       
}
