// A plain stand-in for the on-site devices, written for this app's tests and start: answers Modbus RTU frames
// (CRC16, low byte first) and Modbus-TCP frames (6-byte MBAP header) from the register table: reads 01/02/03/04 and
// the vendor read 0x47, writes 05/06/10, the vendor write 0x48 (info-security login, passwords, unlock, lock policy,
// auth switch) and the internal write 0xE0 (firmware file header and pages); a Modbus exception (02) when a read's
// first or last register, or any register of a write, is not in the table.
package com.zallavia.stub.device;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Modbus {

    static final int ILLEGAL_FUNCTION = 0x01;
    static final int ILLEGAL_ADDRESS = 0x02;
    static final int ILLEGAL_VALUE = 0x03;
    static final int NO_PERMISSION = 0x11;
    /** Business code of a locked account (reply "addr C8 F6"). */
    static final int LOCKED = 0xF6;

    private final Registers regs;
    /** Slave addresses answered besides 0 (broadcast, used by the file transfer). */
    private final int[] slaves;
    /** info-security accounts: user name -> {id, role, SHA-256 of the password, failed logins, locked until}. */
    private final Map<String, Object[]> accounts = new LinkedHashMap<>();
    private String sessionUser;
    /** The file pages received since the last file header. */
    private final BitSet pages = new BitSet();

    Modbus(Registers regs, int... slaves) {
        this.regs = regs;
        this.slaves = slaves;
        account(1, 1, "admin", "admin12345678");
        account(2, 2, "operator", "operator12345678");
        account(3, 3, "user", "user12345678");
        // lock after 5 failed logins for 600 s (51102 tries, 51103 seconds)
        regs.set(51102, 5);
        regs.set(51103, 600);
    }

    private void account(int id, int role, String name, String password) {
        accounts.put(name, new Object[]{id, role, sha256(password), 0, 0L});
        regs.set(51212 + 3 * (id - 1), id);
        regs.set(51213 + 3 * (id - 1), role);
        regs.set(51214 + 3 * (id - 1), 0);
    }

    /** The info-security account signed in by the last 0x48 login, or null. */
    public String sessionUser() {
        return sessionUser;
    }

    /** Answers one hex frame; null when the frame is broken (bad CRC, short, another slave): no answer. */
    public String answer(String hex, boolean tcp) {
        byte[] frame = hex(hex);
        if (frame == null) {
            return null;
        }
        byte[] pdu;
        if (tcp) {
            if (frame.length < 8) {
                return null;
            }
            pdu = Arrays.copyOfRange(frame, 6, frame.length);
        } else {
            if (frame.length < 4 || crc(frame, frame.length - 2) != ((frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8)) {
                return null;
            }
            pdu = Arrays.copyOfRange(frame, 0, frame.length - 2);
        }
        if (!isSlave(pdu[0] & 0xFF)) {
            return null;
        }
        byte[] reply;
        synchronized (regs) {
            reply = handle(pdu);
        }
        if (tcp) {
            byte[] out = new byte[6 + reply.length];
            out[0] = frame[0];
            out[1] = frame[1];
            out[4] = (byte) (reply.length >> 8);
            out[5] = (byte) reply.length;
            System.arraycopy(reply, 0, out, 6, reply.length);
            return hex(out);
        }
        byte[] out = Arrays.copyOf(reply, reply.length + 2);
        int crc = crc(reply, reply.length);
        out[reply.length] = (byte) crc;
        out[reply.length + 1] = (byte) (crc >> 8);
        return hex(out);
    }

    private boolean isSlave(int address) {
        if (address == 0) {
            return true;
        }
        for (int s : slaves) {
            if (s == address) {
                return true;
            }
        }
        return false;
    }

    private byte[] handle(byte[] p) {
        int unit = p[0] & 0xFF;
        int fc = p[1] & 0xFF;
        if (p.length < 6) {
            return error(unit, fc, ILLEGAL_VALUE);
        }
        int start = word(p, 2);
        int count = word(p, 4);
        switch (fc) {
            case 0x01:
            case 0x02:
                return readBits(unit, fc, start, count);
            case 0x03:
            case 0x04:
            case 0x47:
                return read(unit, fc, start, count);
            case 0x05:
                if (!regs.has(start)) {
                    return error(unit, fc, ILLEGAL_ADDRESS);
                }
                regs.set(start, count == 0xFF00 ? 1 : 0);
                return Arrays.copyOf(p, 6);
            case 0x06:
                if (!regs.has(start)) {
                    return error(unit, fc, ILLEGAL_ADDRESS);
                }
                regs.set(start, count);
                regs.records.written(start);
                return Arrays.copyOf(p, 6);
            case 0x10:
            case 0x48:
            case 0xE0:
                return write(unit, fc, start, count, p);
            default:
                return error(unit, fc, ILLEGAL_FUNCTION);
        }
    }

    private byte[] read(int unit, int fc, int start, int count) {
        if (count < 1 || count > 125) {
            return error(unit, fc, ILLEGAL_VALUE);
        }
        if (!regs.has(start) || !regs.has(start + count - 1)) {
            return error(unit, fc, ILLEGAL_ADDRESS);
        }
        regs.records.reading(start);
        byte[] out = new byte[3 + 2 * count];
        out[0] = (byte) unit;
        out[1] = (byte) fc;
        out[2] = (byte) (2 * count);
        for (int i = 0; i < count; i++) {
            int v = regs.get(start + i);
            out[3 + 2 * i] = (byte) (v >> 8);
            out[4 + 2 * i] = (byte) v;
        }
        return out;
    }

    private byte[] readBits(int unit, int fc, int start, int count) {
        if (count < 1 || count > 2000) {
            return error(unit, fc, ILLEGAL_VALUE);
        }
        if (!regs.has(start) || !regs.has(start + count - 1)) {
            return error(unit, fc, ILLEGAL_ADDRESS);
        }
        int bytes = (count + 7) / 8;
        byte[] out = new byte[3 + bytes];
        out[0] = (byte) unit;
        out[1] = (byte) fc;
        out[2] = (byte) bytes;
        for (int i = 0; i < count; i++) {
            if (regs.get(start + i) != 0) {
                out[3 + i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return out;
    }

    private byte[] write(int unit, int fc, int start, int count, byte[] p) {
        if (p.length < 7 || count < 1 || p.length < 7 + 2 * count) {
            return error(unit, fc, ILLEGAL_VALUE);
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            if (!regs.has(start + i)) {
                return error(unit, fc, ILLEGAL_ADDRESS);
            }
            values[i] = word(p, 7 + 2 * i);
        }
        if (fc == 0x48) {
            int refused = security(start, values);
            if (refused != 0) {
                return error(unit, fc, refused);
            }
        }
        for (int i = 0; i < count; i++) {
            regs.set(start + i, values[i]);
        }
        if (fc == 0xE0) {
            file(start, values);
        }
        regs.records.written(start);
        return new byte[]{(byte) unit, (byte) fc, p[2], p[3], p[4], p[5]};
    }

    /** The info-security writes: checks them against the accounts; 0 when accepted, else the exception code. */
    private int security(int start, int[] v) {
        switch (start) {
            case 50600: {
                // login / logout: [0] protocol 0x3138, [1..10] user name, [11..26] SHA-256, [27] valid time
                if (v.length < 29) {
                    return ILLEGAL_VALUE;
                }
                if (v[27] == 0) {
                    sessionUser = null;
                    return 0;
                }
                String user = text(v, 1, 10);
                Object[] account = accounts.get(user);
                if (account != null && System.currentTimeMillis() < (long) account[4]) {
                    return LOCKED;
                }
                if (account == null || !Arrays.equals((byte[]) account[2], bytes(v, 11, 16))) {
                    // the account locks after 51102 failed logins for 51103 seconds (status register 1)
                    if (account != null) {
                        account[3] = (int) account[3] + 1;
                        if ((int) account[3] >= Math.max(1, regs.get(51102))) {
                            lock(account, System.currentTimeMillis() + 1000L * regs.get(51103));
                        }
                    }
                    return NO_PERMISSION;
                }
                lock(account, 0L);
                sessionUser = user;
                return 0;
            }
            case 51001:
            case 51051: {
                // [0] user id, [1..16] first hash, [17..32] second hash
                if (v.length < 33 || sessionUser == null) {
                    return NO_PERMISSION;
                }
                Object[] target = byId(v[0]);
                if (target == null) {
                    return ILLEGAL_VALUE;
                }
                Object[] admin = accounts.get(sessionUser);
                if (start == 51001 ? !Arrays.equals((byte[]) target[2], bytes(v, 1, 16))
                        : (int) admin[1] != 1 || !Arrays.equals((byte[]) admin[2], bytes(v, 1, 16))) {
                    return NO_PERMISSION;
                }
                target[2] = bytes(v, 17, 16);
                return 0;
            }
            case 51120: {
                // auth switch: [0] protocol 0x3130, [1..10] admin name, [11..26] SHA-256, [27] switch
                if (v.length < 29) {
                    return ILLEGAL_VALUE;
                }
                Object[] account = accounts.get(text(v, 1, 10));
                if (account == null || (int) account[1] != 1 || !Arrays.equals((byte[]) account[2], bytes(v, 11, 16))) {
                    return NO_PERMISSION;
                }
                regs.set(Registers.SECURITY_SWITCH, v[27]);
                return 0;
            }
            case 51101:
            case 51102: {
                // unlock [0] user id / lock config [0] tries, [1] seconds: an administrator's session
                if (sessionUser == null || (int) accounts.get(sessionUser)[1] != 1) {
                    return NO_PERMISSION;
                }
                Object[] target = start == 51101 ? byId(v[0]) : null;
                if (start == 51101 && target == null) {
                    return ILLEGAL_VALUE;
                }
                if (target != null) {
                    lock(target, 0L);
                }
                return 0;
            }
            case 51104:
            case 51106:
                // reset password / factory reset: the code comes from the maker's service for the serial;
                // the stand-in holds no way to make or check one
                return ILLEGAL_VALUE;
            default:
                return 0;
        }
    }

    /** Locks an account until the given time (0 unlocks it and clears its failed logins). */
    private void lock(Object[] account, long until) {
        account[4] = until;
        if (until == 0L) {
            account[3] = 0;
        }
        regs.set(51214 + 3 * ((int) account[0] - 1), until == 0L ? 0 : 1);
        // user-lock alarm of the account's role: 59901 customer, 59902 operator, 59903 administrator
        regs.set(59904 - (int) account[1], until == 0L ? 0 : 1);
    }

    private Object[] byId(int id) {
        for (Object[] a : accounts.values()) {
            if ((int) a[0] == id) {
                return a;
            }
        }
        return null;
    }

    /** 0xE0 firmware transfer: the header opens upgrade mode, each page is recorded in its batch of 50, the whole file ends the upgrade. */
    private void file(int start, int[] v) {
        if (start == Registers.FILE_HEADER) {
            regs.set(Registers.UPGRADE_STATE, 1);
            regs.set(Registers.FIRMWARE_STATE, 1);
            pages.clear();
            for (int i = 1; i <= 50; i++) {
                regs.set(Registers.UPGRADE_STATE + i, 0);
            }
        } else if (start == Registers.FILE_PAGE && v.length > 6) {
            int index = v[6];
            if (index > 0) {
                regs.set(Registers.UPGRADE_STATE + 1 + (index - 1) % 50, index);
                // [5] is the file's page count: with every page in, the inverter has flashed it
                pages.set(index);
                regs.set(Registers.FIRMWARE_STATE, pages.cardinality() >= v[5] ? 3 : 2);
            }
        }
    }

    private static byte[] error(int unit, int fc, int code) {
        return new byte[]{(byte) unit, (byte) (fc | 0x80), (byte) code};
    }

    private static int word(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }

    private static String text(int[] v, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            for (int c : new int[]{v[i] >> 8 & 0xFF, v[i] & 0xFF}) {
                if (c != 0) {
                    sb.append((char) c);
                }
            }
        }
        return sb.toString();
    }

    private static byte[] bytes(int[] v, int from, int count) {
        byte[] out = new byte[2 * count];
        for (int i = 0; i < count; i++) {
            out[2 * i] = (byte) (v[from + i] >> 8);
            out[2 * i + 1] = (byte) v[from + i];
        }
        return out;
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int crc(byte[] b, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    static byte[] hex(String s) {
        if (s == null) {
            return null;
        }
        s = s.replace(" ", "").trim();
        if (s.isEmpty() || s.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
