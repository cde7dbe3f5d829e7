package com.ixroto.mobile.api.utilities;

import java.util.Collection;
import java.util.HashMap;

/**
 * The class holding all ICE server data
 *
 */
public class ICEServers {

    /**
     * Keyed by URL. Adding the same URL again replaces the earlier credentials, and iteration
     * order follows the hash map, not insertion order.
     */
    private HashMap<String,ICEServer> iceServerHashMap = new HashMap<String,ICEServer>();


    /**
     * Add ICE server to the collection
     *
     * @param URL       ICE server url
     * @param username  username used for ICE server authentication
     * @param password  password used for ICE server authentication
     */
    public void addICEServer(String URL, String username, String password){

        // Bad input is logged and dropped without throwing, so callers cannot tell from the call
        // that nothing was added.
        if(URL == null || URL.length() == 0){
            LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "URL value cannot be null or empty");
            return;
        }

        // Use empty strings for servers without credentials; only null is rejected.
        if(username == null || password == null) {
            LogManager.log(Constants.LogLevel.ERROR, "ICEServers", "Username and password cannot be null, use empty string instead");
            return;
        }

        ICEServer server = new ICEServer(URL, username, password);
        iceServerHashMap.put(URL, server);
    }

    /**
     * Add ICE server to the collection
     *
     * @param URL       ICE server url
     */
    public void addICEServer(String URL) throws IllegalArgumentException {
        // Adds the server with empty username and password.
        addICEServer(URL, "", "");
    }


    /**
     * Get ICE servers
     *
     * @return Collection<ICEServer> ICE servers
     */
    public Collection<ICEServer> getIceServers(){
        // This is a live view of the map, so later adds show up in it, and removing from it
        // removes the server.
        return iceServerHashMap.values();
    }


    //--       internal classes          --//
    public class ICEServer {

        private String URL = "";
        private String Username = "";
        private String Password = "";

        /**
         * Instances are created by addICEServer; as an inner class, each one belongs to an
         * ICEServers object.
         */
        protected ICEServer(String URL, String Username, String Password){
            this.URL = URL;
            this.Username = Username;
            this.Password = Password;
        }

        public String getPassword() {
            return Password;
        }

        public String getUrl() {
            return URL;
        }

        public String getUsername() {
            return Username;
        }
    }
}
