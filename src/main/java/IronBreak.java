/*
 * MIDlet entry point: the constructor stores the gamelet-Language property, or "en" when it is
 * absent, in a static field, and startApp shows a LoadingCanvas. restartOrExit ends the MIDlet
 * unless restart is set, in which case it runs startApp again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class IronBreak extends MIDlet {
    public boolean restart = false;

    public static String language;

    public IronBreak() {
        restart = false;
        String lang;
        if((lang = getAppProperty("gamelet-Language")) == null)
            lang = "en";
        language = lang;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(new LoadingCanvas(this));
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void restartOrExit() {
        // exit
        if(!restart) {
            destroyApp(false);
            notifyDestroyed();
            return;
        }

        // restart
        for(int i = 0; i < 100; i++)
            System.gc();

        startApp();
    }
}
