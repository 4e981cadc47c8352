package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Render {
    private RecordStore managerRms;
    private DataOutputStream das;
    GreatCanvas canv;
    Ai ai;
    byte dialog_final;
    int create_set_save;
    private byte[] misc_data;
    private short[] misc_data_off;
    int game_type_curr;
    private byte[] un;
    byte cur_x;
    byte cur_y;
    int minimap_scale;
    int saved_overplay;
    private byte[][] un_groups;
    private int sba_k;
    private long sba_l;
    private DataInputStream dis;
    int points_param;
    int points_u_param;
    int difficulty;
    int saved_tick;
    private short[][] map_dynamic;
    int saved_diff_camp;
    int saved_diff_cust;

    /**
     * Writes the whole session as one record. Field order and widths must match loadGame exactly,
     * because nothing in the record marks where a field starts.
     */
    void saveGame() {
        try {
            int i;
            // No save is written while any of these properties is above zero.
            for (i = 0; i < Ai.strDefenceParamID.length; i++) {
                if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0) {
                    return;
                }
            }
            // The store is recreated so it holds only this save. loadGame reads record 1 and
            // nothing else.
            try {
                RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
            } catch (Exception e) {
            }
            // The store name must match the one loadGame builds from "aow21" plus "1" or "4".
            this.managerRms = RecordStore.openRecordStore(this.game_type_curr == 0 ? "aow211" : "aow214", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            this.das = new DataOutputStream(baos);
            this.das.writeByte(this.canv.curr_add_id);
            this.das.writeInt(this.canv.global_tick);
            this.das.writeByte(this.canv.own_clan);
            this.das.writeInt(this.ai.fire_from);
            this.das.writeInt(this.ai.fire_count);
            this.das.writeByte(this.ai.gai_script_pos);
            this.das.writeByte(this.ai.win_cond);
            this.das.writeByte(this.points_param);
            this.das.writeByte(this.points_u_param);
            this.das.writeByte(this.ai.loss_cond);
            this.das.writeByte(this.ai.objectives_curr);
            this.das.writeInt(this.ai.gai_last_command_tick);
            this.das.writeInt(this.ai.gai_script_loop);
            this.das.writeByte(this.ai.gai_troop_min);
            this.das.writeByte(this.ai.scr_x);
            this.das.writeByte(this.ai.scr_y);
            this.das.writeLong(this.ai.upgrades_made);
            this.das.writeByte(this.ai.win_status);
            this.das.writeByte(this.ai.win_tick);
            this.das.writeByte(this.ai.troop_coeff_own);
            this.das.writeByte(this.ai.troop_coeff_gai);
            this.das.writeByte(this.cur_x);
            this.das.writeByte(this.cur_y);
            this.das.writeByte(this.minimap_scale);
            this.das.writeByte(this.dialog_final);
            // Fog data is 4 x 128 ints (2048 bytes) from one of two sources. When PORT_FOG is 3 or
            // more, nothing is written, and loadGame must skip it the same way.
            if (this.canv.PORT_FOG < 2) {
                for (i = 0; i < 4; i++) {
                    for (int j = 0; j < 128; j++) {
                        this.das.writeInt(this.canv.dark_fog[0][i][j]);
                    }
                }
            } else if (this.canv.PORT_FOG < 3) {
                for (i = 0; i < 4; i++) {
                    for (int j = 0; j < 128; j++) {
                        this.das.writeInt(this.canv.dark_fog_cast[i][j]);
                    }
                }
            }
            // The count is written before the entries, so the map is scanned twice with the same
            // range test.
            int k = 0;
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 121 && this.map_dynamic[i][j] <= 123) {
                        k++;
                    }
                }
            }
            this.das.writeInt(k);
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 121 && this.map_dynamic[i][j] <= 123) {
                        this.das.writeByte(j);
                        this.das.writeByte(i);
                        // Stored as x, y, then value minus 121. For example, 123 is written as 2.
                        this.das.writeByte(this.map_dynamic[i][j] - 121);
                    }
                }
            }
            // Values 1001..1200 are stored minus 1001, giving 0..199. Anything above 127 no longer
            // fits a signed byte, so loadGame masks the value with 255. For example, 1200 is
            // written as 199, read back as -57, and restored as 199 + 1001.
            k = 0;
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 1001 && this.map_dynamic[i][j] <= 1200) {
                        k++;
                    }
                }
            }
            this.das.writeInt(k);
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 1001 && this.map_dynamic[i][j] <= 1200) {
                        this.das.writeByte(j);
                        this.das.writeByte(i);
                        this.das.writeByte(this.map_dynamic[i][j] - 1001);
                    }
                }
            }
            // The bit-packed section starts with an empty bit buffer. loadArray begins from the
            // same reset.
            this.sba_k = 0;
saveArray(null, null, this.canv.clan_stat[0], null, 18, 0, 10, 65536);
saveArray(null, null, this.canv.clan_stat[1], null, 18, 0, 10, 65536);
            for (i = 1; i <= 4; i++) {
saveArray(null, this.un_groups[i], null, null, 7, 0, 51, 0);
            }
            int off = 0;
            // un is split into 72 blocks of 101 entries, and each block uses entries 1..100 only.
            // For example, block 2 covers un[203..302]. Blocks whose misc_data width is 0 are not
            // written at all.
            for (i = 0; i < 72; i++) {
                if (this.misc_data[this.misc_data_off[8] + i] > 0) {
saveArray(null, this.un, null, null, this.misc_data[this.misc_data_off[8] + i], off + 1, 100, this.misc_data[this.misc_data_off[9] + i] & 255);
                }
                off += 101;
            }
saveArray(null, this.ai.bu_queue_type, null, null, 5, 0, 60, 1);
saveArray(null, this.ai.bu_queue_count, null, null, 6, 0, 60, 1);
saveArray(null, this.ai.bu_queue_bu, null, null, 7, 0, 60, 1);
saveArray(null, this.ai.fire_x, null, null, 7, 0, 400, 0);
saveArray(null, this.ai.fire_y, null, null, 7, 0, 400, 0);
saveArray(null, this.ai.fire_dx, null, null, 5, 0, 400, 16);
saveArray(null, this.ai.fire_dy, null, null, 5, 0, 400, 16);
saveArray(null, this.ai.fire_subj, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_obj, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_vel_x, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_vel_y, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_orient, null, null, 5, 0, 400, 0);
saveArray(null, this.ai.fire_step, null, null, 5, 0, 400, 1);
saveArray(null, this.ai.fire_length, null, null, 5, 0, 400, 1);
saveArray(null, this.ai.fire_height, null, null, 5, 0, 400, 1);
saveArray(null, this.ai.fire_type, null, null, 5, 0, 400, 1);
saveArray(this.ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
saveArray(null, this.ai.gai_base_type, null, null, 5, 0, 3, 0);
saveArray(null, this.ai.gai_cc_count, null, null, 5, 0, 3, 0);
saveArray(this.ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
saveArray(this.ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
saveArray(null, this.ai.gai_army_set[0], null, null, 5, 0, 3, 1);
saveArray(null, this.ai.gai_army_set[1], null, null, 5, 0, 3, 1);
saveArray(null, this.ai.gai_attack_set, null, null, 5, 0, 3, 1);
saveArray(null, null, null, this.ai.gai_next_attack_tick, 24, 0, 3, 1);
saveArray(null, null, null, this.ai.gai_attack_wait_tick, 24, 0, 3, 1);
saveArray(null, null, null, this.ai.gai_next_order_tick, 24, 0, 3, 1);
            // flush the bits still buffered by saveArray
            if (this.sba_k > 0) {
                // The shift is 8 - sba_k, which moves the pending bits to the top of one byte. For
                // example, 3 pending bits are shifted by 5.
                this.das.write((int) (this.sba_l << 8 - this.sba_k));
            }
            // These two fields follow the flush, so they start on a byte boundary.
            this.das.writeByte(this.create_set_save);
            this.das.writeByte(this.ai.gai_attack_full_wait);
            byte[] data = baos.toByteArray();
            this.das.close();
            this.managerRms.addRecord(data, 0, data.length);
            this.managerRms.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Restores the saved fields, then rebuilds the derived state: applied upgrades, energy, map
     * occupancy, the hash, fog and the AI base lists. The rebuild runs even when the store is
     * empty.
     */
    void loadGame() {
        try {
            this.managerRms = RecordStore.openRecordStore("aow21" + (this.game_type_curr == 0 ? "1" : "4"), true);
            int i;
            if (this.managerRms.getNumRecords() > 0) {
                byte[] data = this.managerRms.getRecord(1);
                // If a read fails, parsing stops here. Fields read so far keep their new values
                // and the rebuild below still runs.
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    this.dis = new DataInputStream(bais);
                    this.canv.curr_add_id = this.dis.readByte();
                    this.canv.global_tick = this.dis.readInt();
                    this.canv.own_clan = this.dis.readByte();
                    this.ai.fire_from = this.dis.readInt();
                    this.ai.fire_count = this.dis.readInt();
                    this.ai.gai_script_pos = this.dis.readByte();
                    this.ai.win_cond = this.dis.readByte();
                    this.points_param = this.dis.readByte();
                    this.points_u_param = this.dis.readByte();
                    this.ai.loss_cond = this.dis.readByte();
                    this.ai.objectives_curr = this.dis.readByte();
                    this.ai.gai_last_command_tick = this.dis.readInt();
                    this.ai.gai_script_loop = this.dis.readInt();
                    this.ai.gai_troop_min = this.dis.readByte();
                    this.ai.scr_x = this.dis.readByte();
                    this.ai.scr_y = this.dis.readByte();
                    this.ai.upgrades_made = this.dis.readLong();
                    this.ai.win_status = this.dis.readByte();
                    this.ai.win_tick = this.dis.readByte();
                    this.ai.troop_coeff_own = this.dis.readByte();
                    this.ai.troop_coeff_gai = this.dis.readByte();
                    this.cur_x = this.dis.readByte();
                    this.cur_y = this.dis.readByte();
                    this.minimap_scale = this.dis.readByte();
                    this.dialog_final = this.dis.readByte();
                    if (this.canv.PORT_FOG < 2) {
                        for (int i1 = 0; i1 < 4; i1++) {
                            for (int j = 0; j < 128; j++) {
                                this.canv.dark_fog[0][i1][j] = this.dis.readInt();
                            }
                        }
                    } else if (this.canv.PORT_FOG < 3) {
                        for (i = 0; i < 4; i++) {
                            for (int j = 0; j < 128; j++) {
                                this.canv.dark_fog_cast[i][j] = this.dis.readInt();
                            }
                        }
                    }
                    int k = this.dis.readInt();
                    for (i = 0; i < k; i++) {
                        int x = this.dis.readByte();
                        int y = this.dis.readByte();
                        this.map_dynamic[y][x] = (short) (this.dis.readByte() + 121);
                    }
                    k = this.dis.readInt();
                    for (i = 0; i < k; i++) {
                        int x = this.dis.readByte();
                        int y = this.dis.readByte();
                        this.map_dynamic[y][x] = (short) ((this.dis.readByte() & 255) + 1001);
                    }
                    this.sba_k = 0;
loadArray(null, null, this.canv.clan_stat[0], null, 18, 0, 10, 65536);
loadArray(null, null, this.canv.clan_stat[1], null, 18, 0, 10, 65536);
                    for (i = 1; i <= 4; i++) {
loadArray(null, this.un_groups[i], null, null, 7, 0, 51, 0);
                    }
                    int off = 0;
                    for (i = 0; i < 72; i++) {
                        if (this.misc_data[this.misc_data_off[8] + i] > 0) {
loadArray(null, this.un, null, null, this.misc_data[this.misc_data_off[8] + i], off + 1, 100, this.misc_data[this.misc_data_off[9] + i] & 255);
                        } else {
                            for (int j = 1; j < 101; j++) {
                                this.un[off + j] = 0;
                            }
                        }
                        off += 101;
                    }
loadArray(null, this.ai.bu_queue_type, null, null, 5, 0, 60, 1);
loadArray(null, this.ai.bu_queue_count, null, null, 6, 0, 60, 1);
loadArray(null, this.ai.bu_queue_bu, null, null, 7, 0, 60, 1);
loadArray(null, this.ai.fire_x, null, null, 7, 0, 400, 0);
loadArray(null, this.ai.fire_y, null, null, 7, 0, 400, 0);
loadArray(null, this.ai.fire_dx, null, null, 5, 0, 400, 16);
loadArray(null, this.ai.fire_dy, null, null, 5, 0, 400, 16);
loadArray(null, this.ai.fire_subj, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_obj, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_vel_x, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_vel_y, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_orient, null, null, 5, 0, 400, 0);
loadArray(null, this.ai.fire_step, null, null, 5, 0, 400, 1);
loadArray(null, this.ai.fire_length, null, null, 5, 0, 400, 1);
loadArray(null, this.ai.fire_height, null, null, 5, 0, 400, 1);
loadArray(null, this.ai.fire_type, null, null, 5, 0, 400, 1);
loadArray(this.ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
loadArray(null, this.ai.gai_base_type, null, null, 5, 0, 3, 0);
loadArray(null, this.ai.gai_cc_count, null, null, 5, 0, 3, 0);
loadArray(this.ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
loadArray(this.ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
loadArray(null, this.ai.gai_army_set[0], null, null, 5, 0, 3, 1);
loadArray(null, this.ai.gai_army_set[1], null, null, 5, 0, 3, 1);
loadArray(null, this.ai.gai_attack_set, null, null, 5, 0, 3, 1);
loadArray(null, null, null, this.ai.gai_next_attack_tick, 24, 0, 3, 1);
loadArray(null, null, null, this.ai.gai_attack_wait_tick, 24, 0, 3, 1);
loadArray(null, null, null, this.ai.gai_next_order_tick, 24, 0, 3, 1);
                    this.create_set_save = this.dis.readByte();
                    // Reads the preset that was saved as create_set_save. gai_attack_full_wait is
                    // read after this call.
                    this.ai.setPreset(this.create_set_save);
                    this.ai.gai_attack_full_wait = this.dis.readByte();
                } catch (Exception e) {
                }
                if (this.dis != null) {
                    this.dis.close();
                }
            }
            this.managerRms.closeRecordStore();
            this.un_groups[0][50] = 0;
            // Bit i of upgrades_made covers upgrades 0..47. Bits 0..23 check un slots 1..50, and
            // bits 24..47 check slots 51..100. For example, i = 30 scans j = 51..100.
            for (i = 0; i < 48; i++) {
                if ((this.ai.upgrades_made & 1L << i) != 0L) {
                    boolean to_make = true;
                    for (int j = i / 24 * 50 + 1; j <= (i / 24 + 1) * 50; j++) {
                        // (x + 1) & 255 > 1 holds only when x is neither 0 nor -1. If such a slot
                        // has type 4 or 12 and references upgrade i, setUpgrade is not called.
                        if ((this.un[j + 5454] + 1 & 255) > 1 && (this.un[j + 5656] == 4 || this.un[j + 5656] == 12)
                                && this.un[j + 6868] == i) {
                            to_make = false;
                            break;
                        }
                    }
                    if (to_make) {
                        this.ai.setUpgrade(i);
                    }
                }
            }
            for (i = 0; i < 2; i++) {
                this.ai.calcEnergy(i);
            }
            // Resets this field to -1 for every slot from 1 to 100.
            for (i = 1; i < 101; i++) {
                this.un[i + 5151] = (byte) -1;
            }
            // Each occupied slot marks its whole footprint with -i. The width comes from
            // arr_i_byte[18] and the height from arr_i_byte[19], indexed by type. For example,
            // slot 7 writes -7 into every covered cell.
            for (i = 1; i <= 100; i++) {
                if (this.un[i + 5454] != 0) {
                    for (int x = 0; x < this.canv.arr_i_byte[18][this.un[i + 5656]]; x++) {
                        for (int y = 0; y < this.canv.arr_i_byte[19][this.un[i + 5656]]; y++) {
                            this.map_dynamic[this.un[i + 6464] + y][this.un[i + 6363] + x] = (short) (-i);
                        }
                    }
                }
            }
            // This pass runs after the footprints, and it writes only into cells still 0, so
            // footprint marks are never overwritten. A unit's own cell gets its slot number.
            for (byte i1 = 1; i1 <= 100; i1 = (byte) (i1 + 1)) {
                if (this.un[i1 + 1616] != 0) {
                    if (this.map_dynamic[this.un[i1 + 101]][this.un[i1 + 0]] == 0) {
                        this.map_dynamic[this.un[i1 + 101]][this.un[i1 + 0]] = (short) i1;
                    }
                    // With flag 0x10 set, one extra cell is marked 127 if it is empty. Its offset
                    // comes from misc_data at misc_data_off[1]: dx at index un[i1 + 404] and dy 8
                    // entries further.
                    if ((this.un[i1 + 2828] & 0x10) != 0 && this.map_dynamic[this.un[i1 + 101] + this.misc_data[(this.misc_data_off[1] + 8) + this.un[i1 + 404]]][this.un[i1 + 0] + this.misc_data[this.misc_data_off[1] + this.un[i1 + 404]]] == 0) {
                        this.map_dynamic[this.un[i1 + 101] + this.misc_data[(this.misc_data_off[1] + 8) + this.un[i1 + 404]]][this.un[i1 + 0] + this.misc_data[this.misc_data_off[1] + this.un[i1 + 404]]] = 127;
                    }
                }
            }
            // Runs after map_dynamic has been fully rebuilt.
            this.ai.fillHash();
            loadTick();
            // When the stored tick is ahead of the loaded session's tick, saved_overplay is
            // incremented, and the stored tick is lowered to match and written back.
            if (this.saved_tick > this.canv.global_tick) {
                this.saved_overplay++;
                this.saved_tick = this.canv.global_tick;
                saveTick();
            }
            if (this.canv.PORT_FOG < 2) {
                this.ai.clearFog();
            }
            if (this.game_type_curr == 0) {
                this.difficulty = this.saved_diff_camp;
            } else {
                this.difficulty = this.saved_diff_cust;
            }
            for (byte k = 0; k < 3; k = (byte) (k + 1)) {
                if (this.ai.gai_base_type[k] > 0) {
                    // The list length is the gap between consecutive offsets at
                    // misc_data_off[108]. For example, offsets 10 and 14 give 4 entries, taken
                    // from misc_data_off[107] + 10..13 and mapped through bu_types_curr. Bases of
                    // type 0 are skipped.
                    this.ai.gai_base_bu[k][50] = (byte) (this.misc_data[(this.misc_data_off[108] + this.ai.gai_base_type[k]) + 1] - this.misc_data[this.misc_data_off[108] + this.ai.gai_base_type[k]]);
                    for (byte i1 = 0; i1 < this.ai.gai_base_bu[k][50]; i1 = (byte) (i1 + 1)) {
                        this.ai.gai_base_bu[k][i1] = this.ai.bu_types_curr[this.misc_data[this.misc_data_off[107] + this.misc_data[this.misc_data_off[108] + this.ai.gai_base_type[k]] + i1]];
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws with transform 0. Returns false instead of throwing if the draw call fails.
     */
    boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
        boolean z = false;
        try {
            g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
            z = true;
        } catch (Exception e) {
        }
        return z;
    }

    final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
        byte shift = (byte) 0;
        g.fillRect(x_src, y_src, width, shift + height);
    }

    void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    void log_(String msg) {
    }
}
