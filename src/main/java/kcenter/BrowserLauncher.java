/*
 * Opens a URL in an external browser by running an OS-specific command as a separate process.
 * Windows and macOS use their system openers. Other systems probe a fixed list of browser
 * executables with which and keep the first one found in a static field shared by all calls. An
 * IOException from the launch clears that field, so the next call probes again.
 */
package kcenter;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrowserLauncher {

    private static String foundBrowser = null;
    /**
     * Probe order: when several of these are installed, the earlier name wins.
     */
    private static String[] browserNames={
        "chromium-browser","firefox",  "opera", "konqueror", "epiphany", "seamonkey",
        "galeon", "kazehakase", "mozilla", "netscape" };
    
    public static void openUrl(String url) {

        OsType osType = OsDetector.getOsType();
        String command = null;
        
        try {

            if (osType.equals(OsType.osWindows)) {
                command = "rundll32 url.dll,FileProtocolHandler " + url;
            }
            else if (osType.equals(OsType.OsMAC)) {
                command = "open " + url;
            }
            else{
                //  prepare linux commands
                
                if (foundBrowser == null) {
                    boolean found = false;
                    for (String browser : browserNames)
                    {
                        // found is set on the previous pass, so this ends the loop right after the
                        // first match.
                        if (found) break;
                        try {
                            // An exit status of zero from which means the executable is on the
                            // PATH. An interrupted wait leaves found false, and the next name is
                            // tried.
                            found = Runtime.getRuntime().exec(new String[] {"which", browser}).waitFor() == 0;
                        } catch (InterruptedException ex) {
                            Logger.getLogger(BrowserLauncher.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        if (found) {
                            foundBrowser = browser;
                        }
                    }    
                }

                if (foundBrowser == null){
                    Logger.getLogger(KCenterView.class.getName()).log(Level.SEVERE, "Browser not Found in this OS" );
                    return;
                }             
                command = foundBrowser +" "+ url;      
            }   
            
            // exec(String) splits the command on whitespace, so the URL is passed as its own
            // argument.
            Runtime.getRuntime().exec(command);
            String str = " Browser executing command: " + command;
            Logger.getLogger(KCenterView.class.getName()).log(Level.INFO, str );

 
        } catch (IOException e) {
              String str = ResourceBundle.getBundle("kcenter/Bundle").getString("Could_not_invoke_browser,_command=") + command + ". Exception: " + e.toString();
              Logger.getLogger(KCenterView.class.getName()).log(Level.SEVERE, str );
              foundBrowser = null; // allows one retry to find the browser
        }
    }

}
