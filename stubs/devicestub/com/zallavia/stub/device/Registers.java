// A plain stand-in for the on-site devices, written for this app's tests and start: the register table of the
// device behind the collector, laid out by the same protocol XML the app parses (each point's address and size by
// its regType/regParam, each BLOCK/block by addr and regCount), plus the fixed registers the app reads by number
// (model, serial, type code, version, upgrade state, file transfer, info-security).
package com.zallavia.stub.device;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

public final class Registers {

    public static final int MODEL = 4800;
    public static final int SN = 4825;
    public static final int TYPE = 4850;
    public static final int VERSION = 4853;
    public static final int SN_2 = 4875;
    public static final int UPGRADE_STATE = 13590;
    public static final int FILE_HEADER = 13400;
    public static final int FILE_PAGE = 13483;
    /** The firmware upgrade after a Bluetooth file transfer: 1 file opened, 2 receiving, 3 done (read at 0x3549). */
    public static final int FIRMWARE_STATE = 13641;
    public static final int SECURITY_VERSION = 51201;
    public static final int SECURITY_SWITCH = 51206;

    private final TreeMap<Integer, Integer> regs = new TreeMap<>();
    /** The protocol's BLOCKs by module number: {addr, regCount}. */
    final Map<Integer, int[]> modules = new TreeMap<>();
    /** The records behind the record blocks. */
    public final Records records = new Records(this);
    String deviceType = "20010001";
    String protocolVersion = "1";
    String name = "";

    Registers() {
        define(MODEL, 10);
        define(SN, 10);
        define(TYPE, 3);
        define(VERSION, 5);
        define(SN_2, 10);
        define(FILE_HEADER, 190);
        define(UPGRADE_STATE, 51);
        define(FIRMWARE_STATE, 1);
        // info-security: login, own password, admin modify, unlock/lock, reset and factory reset submit, auth switch
        define(50600, 29);
        define(51001, 33);
        define(51051, 33);
        define(51101, 7);
        define(51120, 29);
        define(SECURITY_VERSION, 7);
        define(51212, 9);
        define(51242, 10);
        define(51252, 10);
        define(59901, 3);
        // audit / user / power-schedule logs of the four roles: page set, counts, page header and 10 records of 11 registers
        for (int base = 14000; base <= 14600; base += 200) {
            define(base, 16 + 110);
        }
        setString(VERSION, 5, "V1.00.00");
        setString(SECURITY_VERSION, 5, "V1.0");
        setString(51242, 10, "RS0000000001");
        setString(51252, 10, "FR0000000001");
        set(51212, 1);
        set(51213, 2);
        set(51214, 3);
    }

    /** Lays out the points and blocks of a protocol XML file. */
    public void load(File xml) throws Exception {
        try (InputStream in = new FileInputStream(xml)) {
            load(in);
        }
    }

    /** Lays out the points and blocks of a protocol XML (e.g. src/main/assets/test_protocol.xml). */
    public synchronized void load(InputStream xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(xml, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes a) {
                if ("device".equals(qName)) {
                    deviceType = a.getValue("deviceType") == null ? deviceType : a.getValue("deviceType");
                    protocolVersion = a.getValue("version") == null ? protocolVersion : a.getValue("version");
                    name = a.getValue("name") == null ? name : a.getValue("name");
                    return;
                }
                String addr = a.getValue("addr");
                if (addr == null || addr.trim().isEmpty()) {
                    return;
                }
                int start = (int) Double.parseDouble(addr.trim());
                String regCount = a.getValue("regCount");
                if (regCount != null && !regCount.trim().isEmpty()) {
                    define(start, Integer.parseInt(regCount.trim()));
                    if (a.getValue("module") != null) {
                        modules.put(number(a.getValue("module")), new int[]{start, Integer.parseInt(regCount.trim())});
                    }
                    return;
                }
                int size = size(number(a.getValue("regType")), a.getValue("regParam"));
                define(start, size);
                String def = a.getValue("defaultVal");
                if (def != null && !def.trim().isEmpty()) {
                    try {
                        long v = Math.round(Double.parseDouble(def.trim()));
                        for (int i = 0; i < size && i < 2; i++) {
                            set(start + i, (int) (v >> (16 * (Math.min(size, 2) - 1 - i))) & 0xFFFF);
                        }
                    } catch (NumberFormatException e) {
                        setString(start, size, def.trim());
                    }
                }
            }
        });
        int code = Integer.parseInt(deviceType.length() == 8 ? deviceType : "00000000");
        set(TYPE, code / 10000);
        set(TYPE + 2, code % 10000);
        setString(MODEL, 10, deviceType);
    }

    /** Registers a point takes: 32-bit and float types two, a string its byte count (first regParam field). */
    static int size(int regType, String regParam) {
        switch (regType) {
            case 3:
            case 4:
            case 5:
            case 7:
                return 2;
            case 9:
                int bytes = regParam == null ? 2 : number(regParam.split(",")[0]);
                return Math.max(1, (bytes + 1) / 2);
            default:
                return 1;
        }
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds registers to the table (value 0 where not yet there). */
    public synchronized void define(int start, int count) {
        for (int i = 0; i < count; i++) {
            regs.putIfAbsent(start + i, 0);
        }
    }

    public synchronized boolean has(int address) {
        return regs.containsKey(address);
    }

    public synchronized int get(int address) {
        Integer v = regs.get(address);
        return v == null ? 0 : v;
    }

    /** Sets a register, adding it to the table when missing. */
    public synchronized void set(int address, int value) {
        regs.put(address, value & 0xFFFF);
    }

    /** A 32-bit value over two registers, high word first. */
    public synchronized void setLong(int address, long value) {
        set(address, (int) (value >> 16));
        set(address + 1, (int) value);
    }

    /** Text over count registers, two bytes each high first, padded with zero. */
    public synchronized void setString(int address, int count, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < count; i++) {
            int hi = 2 * i < b.length ? b[2 * i] & 0xFF : 0;
            int lo = 2 * i + 1 < b.length ? b[2 * i + 1] & 0xFF : 0;
            set(address + i, hi << 8 | lo);
        }
    }

    public synchronized String getString(int address, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int v = get(address + i);
            for (int c : new int[]{v >> 8, v & 0xFF}) {
                if (c != 0) {
                    sb.append((char) c);
                }
            }
        }
        return sb.toString();
    }

    synchronized Map<Integer, Integer> snapshot() {
        return new TreeMap<>(regs);
    }
}
