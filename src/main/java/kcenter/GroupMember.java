package kcenter;

/**
 * One device of a viewer group.
 */
public final class GroupMember {

    String host;
    Integer port;
    String serverName;

    public GroupMember(String host, int port, String serverName) {
        this.host = host;
        this.port = port;
        this.serverName = serverName;
    }
}
