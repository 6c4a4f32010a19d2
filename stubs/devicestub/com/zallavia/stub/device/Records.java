// The device's records behind the protocol's record blocks (BLOCK module numbers as the app reads them):
// history records by type (count blocks 4-11, page set 12/13 -> page 14/15), fault recordings (count 22,
// page set 23 -> page 24), energy statistics (month set 16 -> month 17: year, month, a register per day; year set
// 18 -> year 19: year, a register per month, the sum of its days) and the self-inspection (block 30: the state register first, then the check items).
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
