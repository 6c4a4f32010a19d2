// The device's records behind the protocol's record blocks (BLOCK module numbers as the app reads them):
// history records by type (count blocks 4-11, page set 12/13 -> page 14/15), fault recordings (count 22,
// page set 23 -> page 24) and their channel waves (time set 25 selects a recording: status 26 = 2 ready, channels 27 =
// channel count, sampling count (2 registers), title (10 registers), percentage 28 = 100; wave set 29 = channel and
// package -> 29 = channel, package, the package's samples), energy statistics (month set 16 -> month 17: year, month,
// a register per day; year set 18 -> year 19: year, a register per month, the sum of its days), the self-inspection
// (block 30: the state register first, then the check items) and the info-security logs of each role's block
// (14000/14200/14400/14600: counts at +5 user log, +6 power schedule, +7 audit; page set at +0 = type, index, count
// -> +13 = the same three, then 11 registers a record).
// A DCDC battery written at the set block 33 (serial, flag, address) is kept in the query block of its address (35 on).
package com.zallavia.stub.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Records {

    private final Registers regs;
    /** History records by type (1 grid, 2 alarm, 3 user log, 4 run/control): {year-2000, month, day, hour, minute, second, code, value}. */
    private final Map<Integer, List<int[]>> history = new HashMap<>();
    /** Fault recordings, oldest first: {year, month, day, hour, minute, second}. */
    private final List<int[]> faults = new ArrayList<>();

    /** Channel waves of the fault recordings: recording index -> channel -> samples. */
    private final Map<Integer, Map<Integer, int[]>> waves = new HashMap<>();
    /** The recording the last time set chose, -1 none. */
    private int selected = -1;
    /** Info-security logs: role block base * 10 + type (3 user, 4 power schedule, 5 audit) -> records of 11 registers. */
    private final Map<Integer, List<int[]>> securityLogs = new HashMap<>();

    /** Energy by day: year * 100 + month -> the 31 days' values (the device's unit and ratio). */
    private final Map<Integer, int[]> energy = new HashMap<>();

    Records(Registers regs) {
        this.regs = regs;
    }

    /** Adds a history record of a type: time {year, month, day, hour, minute, second}, point code, value. */
    public synchronized void addHistory(int type, int code, int value, int... time) {
        history.computeIfAbsent(type, t -> new ArrayList<>())
                .add(new int[]{time[0] % 100, time[1], time[2], time[3], time[4], time[5], code, value});
    }

    /** Adds a fault recording taken at {year, month, day, hour, minute, second}. */
    public synchronized void addFault(int... time) {
        faults.add(time);
    }

    /** Adds a channel's wave (signed samples) to the fault recording added index-th (0 the first). */
    public synchronized void addFaultWave(int recording, int channel, int... samples) {
        waves.computeIfAbsent(recording, r -> new HashMap<>()).put(channel, samples);
    }

    /** Adds an info-security log record (11 registers) of a type (3 user, 4 power schedule, 5 audit) to a role's block (14000 ...). */
    public synchronized void addSecurityLog(int roleBase, int type, int... record) {
        securityLogs.computeIfAbsent(roleBase * 10 + type, k -> new ArrayList<>()).add(record);
    }

    /** Adds energy of a day. */
    public synchronized void addEnergy(int year, int month, int day, int value) {
        energy.computeIfAbsent(year * 100 + month, k -> new int[31])[day - 1] += value;
    }

    /** Before a read at start: the counts and the self-inspection (a started one finishes: state 2, items passed). */
    synchronized void reading(int start) {
        for (int module = 4; module <= 11; module++) {
            if (at(module, start)) {
                List<int[]> list = history.get(module <= 5 ? 2 : module <= 7 ? 1 : module <= 9 ? 3 : 4);
                regs.set(start, list == null ? 0 : list.size());
            }
        }
        if (at(22, start)) {
            regs.set(start, faults.size());
        }
        for (int base = 14000; base <= 14600; base += 200) {
            for (int type = 3; type <= 5; type++) {
                if (start == base + 2 + type) {
                    regs.set(start, securityLogs.getOrDefault(base * 10 + type, new ArrayList<>()).size());
                }
            }
        }
        if (at(30, start) && regs.get(start) == 1) {
            regs.set(start, 2);
            for (int i = 1; i < regs.modules.get(30)[1]; i++) {
                regs.set(start + i, 1);
            }
        }
    }

    /** After a write at start: a page set fills its page block, a DCDC battery its query block. */
    synchronized void written(int start) {
        energy(start);
        waves(start);
        int[] battery = at(33, start) && regs.get(start + 11) > 0 ? regs.modules.get(34 + regs.get(start + 11)) : null;
        for (int i = 0; battery != null && i < Math.min(12, battery[1]); i++) {
            regs.set(battery[0] + i, regs.get(start + i));
        }
        for (int set = 12; set <= 13; set++) {
            if (at(set, start) && regs.modules.containsKey(set + 2)) {
                int type = regs.get(start), index = regs.get(start + 1), n = regs.get(start + 2);
                int page = regs.modules.get(set + 2)[0];
                List<int[]> list = history.getOrDefault(type, new ArrayList<>());
                regs.set(page, type);
                regs.set(page + 1, index);
                regs.set(page + 2, n);
                for (int i = 0; i < n; i++) {
                    int[] r = index + i < list.size() ? list.get(index + i) : new int[8];
                    int at = page + 3 + 6 * i;
                    regs.set(at, r[0] << 8 | r[1]);
                    regs.set(at + 1, r[2] << 8 | r[3]);
                    regs.set(at + 2, r[4] << 8 | r[5]);
                    regs.set(at + 3, r[6]);
                    regs.setLong(at + 4, r[7]);
                }
            }
        }
        if (at(23, start) && regs.modules.containsKey(24)) {
            int[] page = regs.modules.get(24);
            int index = regs.get(start) - 1, n = regs.get(start + 1);
            for (int i = 0; i < page[1]; i++) {
                int[] r = i < 6 * n && index + i / 6 < faults.size() && index >= 0 ? faults.get(index + i / 6) : new int[6];
                regs.set(page[0] + i, r[i % 6]);
            }
        }
    }

    /** A fault recording chosen by its time (25) or a wave package asked for (29); a security log page asked for. */
    private void waves(int start) {
        if (at(25, start)) {
            selected = -1;
            for (int i = 0; i < faults.size(); i++) {
                boolean same = true;
                for (int k = 0; k < 6; k++) {
                    same &= regs.get(start + k) == faults.get(i)[k];
                }
                selected = same ? i : selected;
            }
            Map<Integer, int[]> channels = waves.getOrDefault(selected, new HashMap<>());
            int samples = 0;
            for (int[] w : channels.values()) {
                samples = Math.max(samples, w.length);
            }
            set(26, 0, selected < 0 ? 3 : 2);
            set(28, 0, 100);
            set(27, 0, channels.size());
            if (regs.modules.containsKey(27)) {
                regs.setLong(regs.modules.get(27)[0] + 1, samples);
                int[] t = selected < 0 ? new int[6] : faults.get(selected);
                regs.setString(regs.modules.get(27)[0] + 3, 10, String.format("%04d-%02d-%02d %02d:%02d:%02d", t[0], t[1], t[2], t[3], t[4], t[5]));
            }
        }
        if (at(29, start)) {
            int[] block = regs.modules.get(29);
            int[] wave = waves.getOrDefault(selected, new HashMap<>()).getOrDefault(regs.get(start), new int[0]);
            int from = regs.get(start + 1) * (block[1] - 2);
            for (int i = 2; i < block[1]; i++) {
                regs.set(start + i, from + i - 2 < wave.length ? wave[from + i - 2] : 0);
            }
        }
        for (int base = 14000; base <= 14600; base += 200) {
            if (start == base) {
                int type = regs.get(start), index = regs.get(start + 1), n = regs.get(start + 2);
                List<int[]> list = securityLogs.getOrDefault(base * 10 + type, new ArrayList<>());
                regs.set(base + 13, type);
                regs.set(base + 14, index);
                regs.set(base + 15, n);
                for (int i = 0; i < 10 * 11; i++) {
                    int[] r = i < 11 * n && index + i / 11 < list.size() ? list.get(index + i / 11) : new int[11];
                    regs.set(base + 16 + i, r[i % 11]);
                }
            }
        }
    }

    private void set(int module, int offset, int value) {
        if (regs.modules.containsKey(module)) {
            regs.set(regs.modules.get(module)[0] + offset, value);
        }
    }

    /** The month (16 -> 17) and year (18 -> 19) queries: the period written and its values. */
    private void energy(int start) {
        if (at(16, start) && regs.modules.containsKey(17)) {
            int[] q = regs.modules.get(17);
            int year = regs.get(start), month = regs.get(start + 1);
            int[] days = energy.getOrDefault(year * 100 + month, new int[31]);
            regs.set(q[0], year);
            regs.set(q[0] + 1, month);
            for (int i = 0; i < q[1] - 2 && i < 31; i++) {
                regs.set(q[0] + 2 + i, days[i]);
            }
        }
        if (at(18, start) && regs.modules.containsKey(19)) {
            int[] q = regs.modules.get(19);
            int year = regs.get(start);
            regs.set(q[0], year);
            for (int m = 1; m < q[1] && m <= 12; m++) {
                int sum = 0;
                for (int v : energy.getOrDefault(year * 100 + m, new int[31])) {
                    sum += v;
                }
                regs.set(q[0] + m, sum);
            }
        }
    }

    private boolean at(int module, int start) {
        int[] block = regs.modules.get(module);
        return block != null && block[0] == start;
    }
}
