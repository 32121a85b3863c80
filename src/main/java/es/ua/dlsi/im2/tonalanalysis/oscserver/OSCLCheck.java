package es.ua.dlsi.im2.tonalanalysis.oscserver;

/**
 * OSC reply to check the service.
 * REQUEST: /check
 * REPLY: OSC_OK
 */
public class OSCLCheck extends OSCAbstractListener {

    public OSCLCheck() {
        OSC_SERVICE="/check";
    }

    @Override
    protected void doAction(Object[] params) throws Exception {
        reply(OSC_OK,"");
    }


    
}
