package com.dorredex.artofwar2.s1.talvetro.tnb;

/**
 * Unit and building state sits in the flat array un, one field per 101 entries: field f of id n is
 * un[f * 101 + n]. Ids 1..50 belong to clan 0 and 51..100 to clan 1.
 */
public class Ai {
    private int cna_x;
    private int cna_y;
    int explosion;
    int flash_attack_counter;
    private int i;
    int pp_i;
    int pp_j;
    int pp_k;
    Render rend;
    private int ss_id;
    private int ss_x;
    private int ss_y;
    byte[][][] un_3;
    long upgrades_made;
    byte[] bu_queue_type;
    byte[] bu_queue_count;
    byte[] bu_queue_bu;
    byte[] bu_counter_limit;
    byte[] bank_income;
    byte[] un_price_decr;
    byte[] un_types_curr;
    private short[][] un_type_scripts;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] un;
    private short[][] clan_stat;
    private byte[][] un_data;
    private byte[][] fire_data;
    private short[][] map_dynamic;

	/**
	 * Handles the three weapon slots of unit pp_j. Slot k reads its fields shifted by k * 101, so
	 * slot 0 shares direction fields 404 and 707 with the body.
	 */
	void performPeople5() {
		for (this.pp_k = 0; this.pp_k < 3; this.pp_k++) {
		    if (this.un[this.pp_k * 101 + 2020 + this.pp_j] != 0
		            && this.un[this.pp_k * 101 + 2525 + this.pp_j] == 0) {
		        this.checkDestination(this.pp_k + 1);
		    }
		    if (this.un[this.pp_k * 101 + 2020 + this.pp_j] != 0) {
		        // Slot 0 turns only while 1414 is 0. Slots 1 and 2 turn regardless.
		        if ((this.pp_k > 0 || this.un[this.pp_j + 1414] == 0) && this.un[this.pp_k * 101 + 404 + this.pp_j] != this.un[this.pp_k * 101 + 707 + this.pp_j]) {
		            this.rotateUnit(this.pp_k);
		        }
		        if ((this.un[this.pp_j + 2828] & 1 << this.pp_k) != 0) { // this weapon slot is ready to fire
		            byte f_type = this.misc_data[this.misc_data_off[34] + this.un[this.pp_j + 2323] * 3 + this.pp_k];
		            // With misc[46] at 0, the slot fires once, when counter 2525 equals misc[45].
		            // Otherwise it fires each misc[45] ticks below misc[46]: misc[45]=3 and
		            // misc[46]=10 fire at 1, 4 and 7. Type 14 also fires at 2.
		            if (this.misc_data[this.misc_data_off[46] + f_type] == 0 && this.un[this.pp_k * 101 + 2525 + this.pp_j] == this.misc_data[this.misc_data_off[45] + f_type]
		                    || this.misc_data[this.misc_data_off[46] + f_type] != 0 && this.un[this.pp_k * 101 + 2525 + this.pp_j] % this.misc_data[this.misc_data_off[45] + f_type] == 1 && this.un[this.pp_k * 101 + 2525 + this.pp_j] < this.misc_data[this.misc_data_off[46] + f_type]
		                    || f_type == 14 && this.un[this.pp_k * 101 + 2525 + this.pp_j] == 2
		                    ) {
		                this.generateShot(this.un[this.pp_j + 0], this.un[this.pp_j + 101],
		                        this.un[this.pp_j + 202],
		                        this.un[this.pp_j + 303],
		                        this.un[this.pp_k * 101 + 2020 + this.pp_j],
		                        this.pp_j, f_type, this.un[this.pp_k * 101 + 3232 + this.pp_j], 0, -1);
		            }
		        }
		    }
		    // 114688 has bits 14..16 set. Other types turn an idle, untargeted slot 1 or 2 back to
		    // the body direction 404.
		    if (this.pp_k > 0 && (114688 >> this.un[this.pp_j + 2323] & 1) == 0 && this.un[this.pp_k * 101 + 2020 + this.pp_j] == 0
		            && (this.un[this.pp_j + 2828] & 1 << this.pp_k) == 0) {
		        this.un[this.pp_k * 101 + 707 + this.pp_j] = this.un[this.pp_j + 404];
		        if (this.un[this.pp_k * 101 + 707 + this.pp_j] != this.un[this.pp_k * 101 + 404 + this.pp_j]) {
		            this.rotateUnit(this.pp_k);
		        }
		    }
		}
		// The counter advances, wrapping at un_data[0][type], only while offsets 202 and 303 are
		// both 0. Otherwise it is parked at -1.
		if (this.un[this.pp_j + 202] == 0
		        && this.un[this.pp_j + 303] == 0) {
		    this.un[this.pp_j + 2424] = (byte) ((this.un[this.pp_j + 2424] + 1) %
		            this.un_data[0][this.un[this.pp_j + 2323]]);
		} else {
		    this.un[this.pp_j + 2424] = -1;
		}
		if (this.explosion != -1) {
		    // Clearing 4949 makes processWalk write 0 back to the cell when the unit leaves it.
		    this.un[this.pp_j + 4949] = 0;
		    this.explode(this.un[this.pp_j + 0], this.un[this.pp_j + 101]);
		}
	}

	/**
	 * global_tick is raised once, after all buildings, so every tick test in this pass sees the
	 * same value.
	 */
	void performBuildings() {
		for (this.pp_i = 0; this.pp_i < 2; this.pp_i++) {
		    int b_income;
		    b_income = this.bank_income[this.pp_i];
		    for (this.pp_j = this.pp_i * 50 + 1; this.pp_j <= (this.pp_i + 1) * 50; this.pp_j++) {
		        if (this.un[this.pp_j + 5454] != 0) {
		            if (this.un[this.pp_j + 5454] == -1) { // building is being destroyed
		                this.un[this.pp_j + 6565]++;
		                // Removed on the second pass after 5454 became -1.
		                if (this.un[this.pp_j + 6565] == 2) {
		                    this.eraseBuilding(this.pp_j);
		                    this.setFunnel(this.un[this.pp_j + 5252], this.un[this.pp_j + 5353], (byte) 0, (byte) 0,
		                            this.misc_data[this.misc_data_off[64] + this.un[this.pp_j + 5656]]);
		                }
		            } else if (!this.performBuildings1()) {
		                byte bu_w_type = this.misc_data[this.misc_data_off[60] + this.un[this.pp_j + 5656]];
		                if (bu_w_type >= 0) {
		                    this.performBuildings2(bu_w_type);
		                }

		                if (this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]] % 3 > 0) { // building produces units
		                    this.performBuildings3();
		                }

		                if ((this.un[this.pp_j + 5656] == 4 || this.un[this.pp_j + 5656] == 12)
		                        && this.un[this.pp_j + 6868] >= 0) { // an upgrade is in progress
		                    // The upgrade counter rises every 4th tick and finishes at the time
		                    // held in 6767.
		                    if ((this.canv.global_tick & 3) == 0) {
		                        this.un[this.pp_j + 6565]++;
		                    }
		                    if (this.un[this.pp_j + 6565] >= this.un[this.pp_j + 6767]) {
		                        this.un[this.pp_j + 6565] = this.un[this.pp_j + 6868];
		                        this.setUpgrade(this.un[this.pp_j + 6868]);
		                        // The long shift keeps upgrade ids 32..63 apart. An int shift
		                        // would fold them onto 0..31.
		                        this.upgrades_made |= (long) 1 << this.un[this.pp_j + 6868];
		                        this.un[this.pp_j + 6868] = -1;
		                        if (-this.rend.cur_dyn == this.pp_j) { // this building is selected
		                            this.rend.menu_prev_pos_ = this.rend.menu_pos;
		                            this.rend.menu_pos = this.rend.keyUpgradeNext(this.rend.menu_pos, 1);
		                            // With no further upgrade, the menu keeps its previous
		                            // position.
		                            if (this.rend.menu_pos < 0) {
		                                this.rend.menu_pos = this.rend.menu_prev_pos_;
		                            }
		                            this.rend.text_to_built = true;
		                        }
		                    }
		                }

		                if (this.pp_i != this.canv.gai_clan && this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]] == 0
		                        && (this.canv.global_tick & 0x7f) == 127) { // periodic income, each further building yields less
		                    // Clamped so the short never overflows.
		                    this.clan_stat[this.pp_i][4] = (short) this.putInConstraints(this.clan_stat[this.pp_i][4] + b_income, 0, 30000);
		                    // Integer decay: 10 -> 7 -> 4 -> 2 -> 1 -> 0, so only the first few
		                    // buildings pay.
		                    b_income = b_income * 7 / 10;
		                    if (this.pp_i == this.canv.own_clan) {
		                        this.rend.red_flash_tick[7] = 0;
		                    }
		                }
		            }
		        }
		    }
		}
		this.processBooms();
		this.processFunnels();
		this.processShots(true);
		this.generateMapFire();

		this.canv.global_tick++;
		// -1 means idle. Once started, it runs 200 ticks, then returns to -1.
		if (this.flash_attack_counter >= 0) {
		    this.flash_attack_counter++;
		    if (this.flash_attack_counter >= 200) {
		        this.flash_attack_counter = -1;
		    }
		}
	}
    /**
     * True means skip weapons, production and income for this building this tick.
     */
    boolean performBuildings1() //result=true - end loop
    {
        // Each building handles this on one tick in 16, staggered by id.
        if (this.un[this.pp_j + 5555] != 0
                && (this.canv.global_tick & 0xf) == (this.pp_j & 0xf)) {
            this.ss_id = this.un[this.pp_j + 5555];
            // A positive attacker id is a unit. A negative one is a building, read from 5252/5353.
            this.ss_x = this.ss_id > 0 ? this.un[this.ss_id + 0] :
                    this.un[-this.ss_id + 5252];
            this.ss_y = this.ss_id > 0 ? this.un[this.ss_id + 101] :
                    this.un[-this.ss_id + 5353];
            this.warnNearbyFriends(this.un[this.pp_j + 5252], this.un[this.pp_j + 5353], 7, this.pp_i);
            this.un[this.pp_j + 5555] = 0;
        }
        boolean z;
        if (this.un[this.pp_j + 7171] == 0) {
            this.un[this.pp_j + 5757] = 0;
            this.un[this.pp_j + 6969] = -1;
            z = true;
        } else if ((this.un[this.pp_j + 6060] & 1) != 0) { // charging
            if (this.canv.global_tick % 3 == this.pp_j % 3) {
                this.un[this.pp_j + 5454]++;
                // Compared unsigned, so values above 127 still climb to the cap misc[59].
                if ((this.un[this.pp_j + 5454] & 0xff) >= (this.misc_data[this.misc_data_off[59] + this.un[this.pp_j + 5656]] & 0xff)) {
                    this.un[this.pp_j + 6060] &= 0xfe;
                    this.calcEnergy(this.pp_i);
                }
            }
            z = true;
        } else {
            if (this.canv.global_tick % 15 == this.pp_j % 15
                    && (this.un[this.pp_j + 5454] & 0xff) < (this.misc_data[this.misc_data_off[59] + this.un[this.pp_j + 5656]] & 0xff)) {
                this.un[this.pp_j + 5454]++;
            }
            z = false;
        }
        return z;
    }
	void performBuildings2(byte bu_w_type) {
		// The target search runs once per period fire_data[2], phase-shifted by id, so that value
		// must be nonzero.
		if ((this.canv.global_tick + this.pp_j) % this.fire_data[2][bu_w_type] == 0) {
		    if (this.un[this.pp_j + 5757] != 0) {
		        this.checkDestinationBu(bu_w_type);
		    }
		    if (this.un[this.pp_j + 5757] == 0) {
		        this.checkEnemyBu(bu_w_type);
		    }
		}
		// 6969 is -1 when idle. With a target it cycles 0..period-1, and it ends a period without
		// a target at -1.
		if (this.un[this.pp_j + 6969] >= 0 || this.un[this.pp_j + 5757] != 0) {
		    this.un[this.pp_j + 6969]++;
		    if (this.un[this.pp_j + 6969] >= this.fire_data[2][bu_w_type]) {
		        this.un[this.pp_j + 6969] = (byte) (this.un[this.pp_j + 5757] != 0 ? 0 : -1);
		    }
		}
		if (this.un[this.pp_j + 5757] != 0
		        && this.un[this.pp_j + 6969] < this.misc_data[this.misc_data_off[46] + bu_w_type]
		        && this.un[this.pp_j + 6969]
		        % this.misc_data[this.misc_data_off[45] + bu_w_type] == (bu_w_type == 9 ? 0 : 1)) {
		    this.generateShot(this.un[this.pp_j + 5252], this.un[this.pp_j + 5353], this.misc_data[this.misc_data_off[62] + this.un[this.pp_j + 5656] * 2],
		    		this.misc_data[this.misc_data_off[62] + this.un[this.pp_j + 5656] * 2 + 1], this.un[this.pp_j + 5757],
		    		-this.pp_j, bu_w_type, this.un[this.pp_j + 5959], this.un[this.pp_j + 5656] == 7 || this.un[this.pp_j + 5656] == 14 ? 15 : 0, -1);
		}
	}
	void performBuildings3() {
		if (this.un[this.pp_j + 6868] >= 0) {
		    int un_type_curr, create_curr_type, bu_c_limit, un_id;
		    create_curr_type = this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]];
		    un_type_curr = this.misc_data[this.misc_data_off[create_curr_type * 2 + 95] + (int) this.misc_data[this.misc_data_off[create_curr_type * 2 + 96] + this.rend.create_curr[create_curr_type]] + this.un[this.pp_j + 6868]];
		    // Build time is misc[42] * limit / 10 * (4 - (clan + difficulty) / 2) / 4, evaluated
		    // left to right: 20 * 10 / 10 = 20, and clan 0 at difficulty 2 gives 20 * 3 / 4 = 15.
		    bu_c_limit = this.misc_data[this.misc_data_off[42] + this.un_types_curr[un_type_curr]] * this.bu_counter_limit[this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]]] / 10 * (4 - (this.pp_i + this.rend.difficulty) / 2) / 4;
		    if ((this.canv.global_tick & 1) == 0) {
		        this.un[this.pp_j + 6565]++;
		        // At the unit cap (licence value for own clan, 50 otherwise) the counter is held
		        // one short of done, so production resumes once the count drops.
		        if (this.clan_stat[this.pp_i][0] >= (this.pp_i == this.canv.own_clan ? this.misc_data[this.misc_data_off[130] + this.rend.licence_curr] : 50)
		                && this.un[this.pp_j + 6565] >= bu_c_limit) {
		            this.un[this.pp_j + 6565] = (byte) (bu_c_limit - 1); // unit limit reached: hold the counter just below completion
		        }

		    }
		    if (this.un[this.pp_j + 6565] >= bu_c_limit) {
		        // snailSearch must run first, since createUnit reads cna_x and cna_y.
		        this.snailSearch(127, this.un[this.pp_j + 6363] + (int) this.canv.arr_i_byte[18][this.un[this.pp_j + 5656]] / 2,
		                this.un[this.pp_j + 6464] + (int) this.canv.arr_i_byte[19][this.un[this.pp_j + 5656]] - 1);
		        un_id = this.createUnit(this.un_types_curr[un_type_curr], this.cna_x, this.cna_y, this.pp_i, this.un[this.pp_j + 6666]);
		        // Only a rally point outside the footprint (origin 6363/6464, size
		        // arr_i_byte[18]/[19]) becomes the new unit's destination.
		        if (un_id > 0
		                && (this.un[this.pp_j + 6161] < this.un[this.pp_j + 6363]
		                || this.un[this.pp_j + 6262] < this.un[this.pp_j + 6464]
		                || this.un[this.pp_j + 6161] >= this.un[this.pp_j + 6363] + this.canv.arr_i_byte[18][this.un[this.pp_j + 5656]]
		                || this.un[this.pp_j + 6262] >= this.un[this.pp_j + 6464] + this.canv.arr_i_byte[19][this.un[this.pp_j + 5656]])) {
		            this.un[un_id + 1717] = this.un[this.pp_j + 6161];
		            this.un[un_id + 1818] = this.un[this.pp_j + 6262];
		        }
		        this.nextInQueue();
		        if (this.pp_i == this.canv.own_clan) {
		            this.rend.red_flash_tick[6] = 0;
		        }
		    }
		} else if (this.un[this.pp_j + 6767] >= 0) {
		    this.nextInQueue();
		}
	}
/**
 * First-fit search of the 60 shared slots for count consecutive free ones (bu_queue_bu 0). Returns
 * the start, or -1. A used slot at offset k restarts the search after it: count 3 with slot 2 used
 * retries at 3.
 */
byte findQueueStart(int count) {
    byte fqs_i, fqs_k, fqs_j = -1;
    for (fqs_i = 0; fqs_i <= 60 - count; fqs_i += fqs_k + 1) {
        for (fqs_k = 0; fqs_k < count; fqs_k++) {
            if (this.bu_queue_bu[fqs_i + fqs_k] != 0) {
                break;
            }
        }
        if (fqs_k >= count) {
            fqs_j = fqs_i;
            break;
        }
    }
    return fqs_j;
}
/**
 * Round robin over this building's run of slots starting at 6767. The next candidate is the slot
 * after the current type's slot, wrapping within the run. From there, the first slot with a count
 * above 0 is charged and decremented.
 */
void nextInQueue() {
    byte n = this.un[this.pp_j + 6767];
    if (this.un[this.pp_j + 6868] >= 0) {
        byte i;
        // If the current type is absent, n stays at the run's start.
        for (i = this.un[this.pp_j + 6767]; i < 60 && this.bu_queue_bu[i] == this.pp_j; i++) {
            if (this.bu_queue_type[i] == this.un[this.pp_j + 6868]) {
                n = i;
                break;
            }
        }
        if (i < 60 && this.bu_queue_bu[i] == this.pp_j) {
            n++;
            if (n >= 60 || this.bu_queue_bu[n] != this.pp_j) { // wrap around to the start of this building's queue
                n = this.un[this.pp_j + 6767];
            }
        }
    }
    if (this.bu_queue_count[n] == 0) {
        int i = n + 1;
        // Returning to n means no slot in the run has units left.
        while (i != n) {
            if (i < 60 && this.bu_queue_bu[i] == this.pp_j) {
                if (this.bu_queue_count[i] <= 0) {
                    i++;
                    continue;
                }
            } else {
                i = this.un[this.pp_j + 6767];
                if (this.bu_queue_count[i] <= 0) {
                    continue;
                }
            }
            break;
        }
        n = i == n ? -1 : (byte) i;
    }
    if (n == -1) { // queue is empty: release its slots
        this.i = this.un[this.pp_j + 6767];
        while (this.i < 60 && this.bu_queue_bu[this.i] == this.pp_j) {
            this.bu_queue_bu[this.i] = 0;
            this.i++;
        }
        this.un[this.pp_j + 6868] = -1;
        this.un[this.pp_j + 6767] = -1;
    } else {
        this.un[this.pp_j + 6868] = this.bu_queue_type[n];
        byte create_curr_type = this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]];
        byte un_type_curr = this.misc_data[this.misc_data_off[create_curr_type * 2 + 95] + (int) this.misc_data[this.misc_data_off[create_curr_type * 2 + 96] + this.rend.create_curr[create_curr_type]] + this.un[this.pp_j + 6868]];
        // Price in tenths: 100 with un_price_decr 8 costs 80.
        int un_p = this.mish_data[this.mish_data_off[5] + this.un_types_curr[un_type_curr]] * this.un_price_decr[this.pp_i] / 10;
        // gai_clan pays nothing. Every clan needs clan_stat[0] below 50.
        if (this.clan_stat[this.pp_i][0] < 50 && (this.pp_i == this.canv.gai_clan || this.clan_stat[this.pp_i][4] >= un_p)) {
            if (this.pp_i != this.canv.gai_clan) {
                this.clan_stat[this.pp_i][4] -= un_p;
            }
            this.bu_queue_count[n]--;
            if (this.rend.panel_curr == 135 && -this.rend.cur_dyn == this.pp_j) {
                this.rend.menu_unit_count[this.bu_queue_type[n]] = (byte) Math.max(this.rend.menu_unit_count[this.bu_queue_type[n]] - 1, 0);
            }
        } else { // unit limit reached or not enough funds
            // 6767 stays set, so performBuildings3 calls here again next pass.
            this.un[this.pp_j + 6868] = -1;
        }
        this.un[this.pp_j + 6565] = 0;
    }
}
void processScenario() {
    int scen;
    if (this.un[this.pp_j + 1414] >= 10) {
        // Values from 10 up map straight to entries 231 onward.
        scen = this.un[this.pp_j + 1414] + 231 - 10;
    } else {
        // Types 0..3 in scenario 0 with a ready slot use the entry 8 further on.
        scen = this.un_type_scripts[this.un[this.pp_j + 2323]][this.un[this.pp_j + 1414]] + ((1 << this.un[this.pp_j + 2323] & 0xf) != 0 && this.un[this.pp_j + 1414] == 0 && (this.un[this.pp_j + 2828] & 0b111) != 0 ? 8 : 0);
    }
    if (this.un[this.pp_j + 1313] >= this.canv.arr_i_short[12][scen] - this.canv.arr_i_short[11][scen]) {
        this.un[this.pp_j + 1313] = 0;
        if (this.un[this.pp_j + 1616] <= 0) {
            this.eraseUnit(this.pp_j);
        } else if (this.un[this.pp_j + 1414] == 3) {
            this.un[this.pp_j + 2323] = this.misc_data[this.misc_data_off[52] + this.un[this.pp_j + 2323]];
            this.un[this.pp_j + 2929] &= 0b10011111;
            this.un[this.pp_j + 1414] = 0;
            // 16447 and 114688 share only bit 14, so this runs only for new type 14: its body
            // direction moves to slot 1.
            if ((16447 >> this.un[this.pp_j + 2323] & 1) != 0
                    && (114688 >> this.un[this.pp_j + 2323] & 1) != 0) {
                this.un[this.pp_j + 505] = this.un[this.pp_j + 808] = this.un[this.pp_j + 404];
                this.un[this.pp_j + 404] = this.un[this.pp_j + 707] = 0;
            }
            if (this.pp_i == this.canv.own_clan && (this.un[this.pp_j + 2929] & 1) != 0) {
                this.rend.setContextType();
            }
        }
    } else {
        this.un[this.pp_j + 1313]++;
    }
}
void processWalk()
{
    int pw_change_node;
    int diag = this.un[this.pp_j + 404] & 1, pw_i = this.un_data[0][this.un[this.pp_j + 2323]];
    this.un[this.pp_j + 1212] = (byte) ((this.un[this.pp_j + 1212] + 1) % this.misc_data[this.misc_data_off[diag + 23] + pw_i]);
    this.un[this.pp_j + 202] = this.misc_data[this.misc_data_off[diag + 17] + (int) this.misc_data[this.misc_data_off[(diag << 1) + 20] + pw_i] + (this.misc_data[this.misc_data_off[diag + 23] + pw_i] +
            this.un[this.pp_j + 1212] * this.misc_data[this.misc_data_off[1] + this.un[this.pp_j + 404]]) % this.misc_data[this.misc_data_off[diag + 23] + pw_i]];
    this.un[this.pp_j + 303] = this.misc_data[this.misc_data_off[(diag << 1) + 19] + (int) this.misc_data[this.misc_data_off[(diag << 1) + 20] + pw_i]
            + (this.misc_data[this.misc_data_off[diag + 23] + pw_i] +
            this.un[this.pp_j + 1212] * this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]]) % this.misc_data[this.misc_data_off[diag + 23] + pw_i]];
    // The unit changes cell halfway through a step: length 4 at sub-step 2, length 5 at 3.
    if (this.un[this.pp_j + 1212] == (this.misc_data[this.misc_data_off[diag + 23] + pw_i] + 1) / 2) // halfway through the step: move to the next cell
    {
        if ((this.misc_data[this.misc_data_off[diag + 23] + pw_i] & 1) == 0)
        {
            if (this.misc_data[this.misc_data_off[1] + 0 + this.un[this.pp_j + 404]] < 0) {
                this.un[this.pp_j + 202] += 30;
            }
            if (this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]] < 0) {
                this.un[this.pp_j + 303] += 20;
            }
        }
        // Hash nodes span 16 cells. The unit is removed before moving and re-added after, and only
        // when it crosses a node border.
        pw_change_node = ((this.un[this.pp_j + 0]) >> 4 == (this.un[this.pp_j + 0] + this.misc_data[this.misc_data_off[1] + 0 + this.un[this.pp_j + 404]]) >> 4
                && (this.un[this.pp_j + 101]) >> 4 == (this.un[this.pp_j + 101] + this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]]) >> 4) ? 0 : 1;
        this.map_dynamic[(this.un[this.pp_j + 101])][(this.un[this.pp_j + 0])] = (this.un[this.pp_j + 2828] & 8) == 0 ? (short) this.un[this.pp_j + 4949] : (short) 127;
        this.un[this.pp_j + 4949] = this.un[this.pp_j + 5050];
        if (pw_change_node == 1) {
            this.eraseFromHash(this.pp_j);
        }
        this.un[this.pp_j + 0] += this.misc_data[this.misc_data_off[1] + 0 + this.un[this.pp_j + 404]];
        this.un[this.pp_j + 101] += this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]];
        if (pw_change_node == 1) {
            this.addToHash(this.pp_j);
        }
        short dyn_next = this.map_dynamic[(this.un[this.pp_j + 101])][(this.un[this.pp_j + 0])];
        // An enemy in the entered cell, of a type in mask 0x403f and with bit 3 of 2828 set, takes
        // damage equal to its whole 1616 value.
        if (dyn_next > (this.pp_i ^ 1) * 50 && dyn_next <= ((this.pp_i ^ 1) + 1) * 50
                && (1 << this.un[dyn_next + 2323] & 0x403f) != 0
                && (this.un[dyn_next + 2828] & 8) != 0) {
            this.generateShotDamage((byte) dyn_next, this.un[dyn_next + 1616], 4);
        }
        // Written after the check, which reads the previous occupant.
        this.map_dynamic[(this.un[this.pp_j + 101])][(this.un[this.pp_j + 0])] = (byte) this.pp_j;
        this.un[this.pp_j + 2828] &= 0b11100111;
        if (this.canv.PORT_FOG == 2 && this.pp_i == this.canv.own_clan) {
            this.clearFogArea(this.un[this.pp_j + 0], this.un[this.pp_j + 101],
                    this.un_data[1][this.un[this.pp_j + 2323]]);
        }
    }
    if (this.pp_i == 0 && this.un[this.pp_j + 1212] == 0) {
        // Only clan 0, at the start of a step. Types in mask 0x403f ignore 123.
        if (this.un[this.pp_j + 4949] >= 121 &&
                this.un[this.pp_j + 4949] <= 123 &&
                (this.un[this.pp_j + 4949] != 123 || (1 << this.un[this.pp_j + 2323] & 0x403f) == 0)) {
            this.explosion = this.un[this.pp_j + 4949] - 121;
        }
    }
}
/**
 * Re-plans when 1919 is set, when a path cell from 1010 to 1111 is 0 on the map or fails
 * checkObstacle, or when calcFireDistance(0) exceeds 5. Otherwise the unit stops on its current
 * cell.
 */
void thinkOfObstacle() {
    int too_i;
    boolean need_recalc;
    if (this.un[this.pp_j + 1919] != 0) {
        need_recalc = true;
    } else {
        need_recalc = false;
    }
    if (!need_recalc) {
        for (too_i = this.un[this.pp_j + 1010]; too_i < this.un[this.pp_j + 1111]; too_i++) {
            if (this.map_dynamic[(this.un_3[1][this.pp_j][(too_i)])][(this.un_3[0][this.pp_j][(too_i)])] == 0) {
                need_recalc = true;
                break;
            }
            if (this.checkObstacle(this.un_3[0][this.pp_j][(too_i)], this.un_3[1][this.pp_j][(too_i)]) == 0) {
                need_recalc = true;
                break;
            }
        }
    }
    if (!need_recalc && this.calcFireDistance(0) > 5) {
        need_recalc = true;
    }
    if (need_recalc) {
        this.un[this.pp_j + 707] = this.un[this.pp_j + 404];
        // Takes y before x for both ends.
        this.calcWalledPath(this.un[this.pp_j + 101], this.un[this.pp_j + 0], this.un[this.pp_j + 1818], this.un[this.pp_j + 1717]);
    } else {
        this.un[this.pp_j + 1515] = 0;
        this.un[this.pp_j + 1717] = this.un[this.pp_j + 0];
        this.un[this.pp_j + 1818] = this.un[this.pp_j + 101];
    }
}
}
