/*
 * Wraps a byte array as a discovery packet and reads or writes each field in place, so the array
 * returned by getMessage is what goes on the wire. Integers go through ByteBuffer in big-endian
 * order, addresses as four raw bytes, the MAC as six bytes, and names as zero-terminated ASCII in
 * fixed-size slots. Using every field needs a buffer of at least 200 bytes, up to the end of the
 * LOCATION slot; an accessor whose field runs past the end of a shorter buffer throws an index
 * exception.
 */
package kcenter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The discovery packet. Every field lives at a fixed offset inside the byte buffer, in network
 * byte order, so the buffer itself is what is sent and received.
 */
public final class DeviceMessage {

    /**
     * Each integer field takes 4 bytes; the MAC's 6 bytes end at 37, so bytes 38 and 39 are used
     * by no accessor.
     */
    private static final int DEVICE_ID = 0;        // 16 bytes of text
    private static final int LENGTH = 16;
    private static final int COMMAND = 20;
    private static final int SEQUENCE = 24;
    private static final int ADDRESS = 28;         // 4-byte IPv4
    private static final int MAC = 32;             // 6 bytes
    private static final int SUBNET_MASK = 40;
    private static final int GATEWAY = 44;
    private static final int DNS = 48;
    private static final int HTTP_PORT = 52;
    private static final int TELNET_PORT = 56;
    private static final int UPTIME = 60;
    private static final int FIRMWARE_BUILD = 64;
    private static final int STATE = 68;
    private static final int PRODUCT_NAME = 72;    // 32 bytes of text
    private static final int SERVER_NAME = 104;    // 32 bytes of text
    private static final int LOCATION = 136;       // 64 bytes of text

    private byte[] message;

    /**
     * The buffer's size is written into the length field.
     */
    public DeviceMessage(byte[] message) {
        this.message = message;
        // Because of this, any length a received packet carried is replaced by the array size; the
        // buffer must hold at least 20 bytes.
        setInt(LENGTH, message.length);
    }

    public final byte[] getMessage() {
        return message;
    }

    /**
     * Grows the buffer to size bytes, keeping its contents.
     */
    public final void allocate(int size) {
        if (size > message.length) {
            // The new bytes are zero and the length field is not updated, so it still shows the
            // old size.
            message = Arrays.copyOf(message, size);
        }
    }

    public final DeviceMessage copy() {
        DeviceMessage copy = new DeviceMessage(message.clone());
        // The constructor wrote the clone's array size; this restores the original's length field,
        // which differs after allocate, e.g. a 200-byte packet grown to 256 keeps length 200.
        copy.setInt(LENGTH, getLength());
        return copy;
    }

    public final int getLength() {
        return getInt(LENGTH);
    }

    public final String getDeviceId() {
        return getText(DEVICE_ID, 16);
    }

    public final void setDeviceId(String id) {
        setText(DEVICE_ID, 16, id);
    }

    public final int getCommand() {
        return getInt(COMMAND);
    }

    public final void setCommand(int command) {
        setInt(COMMAND, command);
    }

    public final int getSequence() {
        return getInt(SEQUENCE);
    }

    public final void setSequence(int sequence) {
        setInt(SEQUENCE, sequence);
    }

    public final DeviceState getDeviceState() {
        DeviceState state = new DeviceState();
        try {
            // Only the address is filled in; with exactly four bytes getByAddress gives an
            // Inet4Address.
            state.address = InetAddress.getByAddress(Arrays.copyOfRange(message, ADDRESS, ADDRESS + 4));
        } catch (UnknownHostException ex) {
            Logger.getLogger(DeviceMessage.class.getName()).log(Level.WARNING, ex.toString());
        }
        return state;
    }

    public final void setDeviceState(DeviceState state) {
        // Null or IPv6 addresses leave the address bytes as they were.
        if (state.address != null && state.address.getAddress().length == 4) {
            System.arraycopy(state.address.getAddress(), 0, message, ADDRESS, 4);
        }
    }

    /**
     * The device's IPv4 address as text.
     */
    public final String getAddress() {
        return getIp(ADDRESS);
    }

    /**
     * As "00:11:22:33:44:55".
     */
    public final String getMacAddress() {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                mac.append(':');
            }
            // Masking stops sign extension: byte 0xAB is -85, and -85 & 0xff is 171, printed as
            // AB.
            mac.append(String.format("%02X", message[MAC + i] & 0xff));
        }
        return mac.toString();
    }

    public final void setMacAddress(String mac) {
        // Needs six colon-separated hex pairs; fewer parts or non-hex text throws. "ff" parses to
        // 255 and casts to byte -1, the same bit pattern.
        String[] hex = mac.split(":");
        for (int i = 0; i < 6; i++) {
            message[MAC + i] = (byte) Integer.parseInt(hex[i], 16);
        }
    }

    public final String getSubnetMask() {
        return getIp(SUBNET_MASK);
    }

    public final void setSubnetMask(String mask) {
        setIp(SUBNET_MASK, mask);
    }

    public final String getGateway() {
        return getIp(GATEWAY);
    }

    public final void setGateway(String gateway) {
        setIp(GATEWAY, gateway);
    }

    public final String getDns() {
        return getIp(DNS);
    }

    public final void setDns(String dns) {
        setIp(DNS, dns);
    }

    public final int getHttpPort() {
        return getInt(HTTP_PORT);
    }

    public final void setHttpPort(int port) {
        setInt(HTTP_PORT, port);
    }

    public final int getTelnetPort() {
        return getInt(TELNET_PORT);
    }

    public final void setTelnetPort(int port) {
        setInt(TELNET_PORT, port);
    }

    /**
     * Seconds since the device started.
     */
    public final int getUptime() {
        return getInt(UPTIME);
    }

    public final void setUptime(int seconds) {
        setInt(UPTIME, seconds);
    }

    public final int getFirmwareBuild() {
        return getInt(FIRMWARE_BUILD);
    }

    public final void setFirmwareBuild(int build) {
        setInt(FIRMWARE_BUILD, build);
    }

    public final void setState(int state) {
        setInt(STATE, state);
    }

    public final String getProductName() {
        return getText(PRODUCT_NAME, 32);
    }

    public final void setProductName(String name) {
        setText(PRODUCT_NAME, 32, name);
    }

    public final String getServerName() {
        return getText(SERVER_NAME, 32);
    }

    public final void setServerName(String name) {
        setText(SERVER_NAME, 32, name);
    }

    /**
     * The address a static query was sent to.
     */
    public final void setLocation(String location) {
        setText(LOCATION, 64, location);
    }

    private int getInt(int offset) {
        // Absolute get and put use ByteBuffer's default big-endian order and leave no position
        // state, so each call wraps afresh.
        return ByteBuffer.wrap(message).getInt(offset);
    }

    private void setInt(int offset, int value) {
        ByteBuffer.wrap(message).putInt(offset, value);
    }

    private String getText(int offset, int size) {
        int end = offset;
        // Reading stops at the first zero byte or at the slot's end, so a full slot with no
        // terminator is still returned whole.
        while (end < offset + size && message[end] != 0) {
            end++;
        }
        return new String(message, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private void setText(int offset, int size, String text) {
        Arrays.fill(message, offset, offset + size, (byte) 0);
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.US_ASCII);
        // At most size - 1 bytes are copied after zeroing, so the last byte stays zero: a
        // 40-character product name keeps its first 31 characters. Characters outside ASCII become
        // '?'.
        System.arraycopy(bytes, 0, message, offset, Math.min(bytes.length, size - 1));
    }

    private String getIp(int offset) {
        // Each byte is masked to 0 to 255 before joining, so byte -64 prints as 192.
        return (message[offset] & 0xff) + "." + (message[offset + 1] & 0xff) + "."
                + (message[offset + 2] & 0xff) + "." + (message[offset + 3] & 0xff);
    }

    private void setIp(int offset, String ip) {
        // split takes a regex, so the dot is escaped; the text must have four decimal parts.
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            message[offset + i] = (byte) Integer.parseInt(parts[i]);
        }
    }
}
