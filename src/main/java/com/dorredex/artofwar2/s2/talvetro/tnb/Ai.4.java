package com.dorredex.artofwar2.s2.talvetro.tnb;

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

  void performPeople5() {
    /* Per-soldier targeting, turret rotation and firing */
    for (pp_k = 0; pp_k < 3; pp_k++) {
      /* Has a target and the fire counter is idle - verify the target */
      if (un[pp_k * 101 + 2020 + pp_j] != 0 && un[pp_k * 101 + 2525 + pp_j] == 0) {
        checkDestination(pp_k + 1);
      }
      if (un[pp_k * 101 + 2020 + pp_j] != 0) {
        if ((pp_k > 0 || un[pp_j + 1414] == 0)
            && un[pp_k * 101 + 404 + pp_j] != un[pp_k * 101 + 707 + pp_j]) {
          /* Slowly adjust turret to new turn */
          rotateUnit(pp_k);
        }

        /* Continous shooting */
        if ((un[pp_j + 2828] & (1 << pp_k)) != 0) {
          byte f_type =
              misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + pp_k];
          // && binds tighter than ||, so the "< burst length" check applies only to the burst
          // clause. A single shot fires when the counter equals the interval (offset 45). A burst
          // fires when counter % interval == 1, while the counter is below the burst length
          // (offset 46). Type 14 fires at counter 2.
          if ((misc_data[misc_data_off[46] + f_type] == 0
              /* Either only one shot */
              && un[pp_k * 101 + 2525 + pp_j] == misc_data[misc_data_off[45]
                  + f_type])
              || (misc_data[misc_data_off[46] + f_type] != 0
              /* Or several burst shots */
              && un[pp_k * 101 + 2525 + pp_j]
                  % misc_data[misc_data_off[45] + f_type] == 1)
              && un[pp_k * 101 + 2525 + pp_j] < misc_data[misc_data_off[46]
                  + f_type]
              || f_type == 14
                  && un[pp_k * 101 + 2525 + pp_j] == 2) {
            generateShot(un[pp_j + 0], un[pp_j + 101], un[pp_j
                + 202], un[pp_j + 303],
                un[pp_k * 101 + 2020 + pp_j], pp_j,
                f_type, un[pp_k * 101 + 3232 + pp_j], 0, -1);
          }
        }
      }

      /*
       * No target and no continous shooting - set turret rotation to body
       * rotation
       */
      if (pp_k > 0 && (0x0001c000 >> un[pp_j + 2323] & 1) == 0
          && un[pp_k * 101 + 2020 + pp_j] == 0
          && (un[pp_j + 2828] & (1 << pp_k)) == 0) {
        un[pp_k * 101 + 707 + pp_j] = un[pp_j + 404];
        if (un[pp_k * 101 + 707 + pp_j] != un[pp_k * 101 + 404
            + pp_j]) {
          rotateUnit(pp_k);
        }
      }
    }

    /* Animate standing unit */
    if (un[pp_j + 202] == 0 && un[pp_j + 303] == 0) {
      // Standing (both pixel offsets 0) cycles the frame modulo the type's frame count; moving
      // sets it to -1.
      un[pp_j + 2424] =
          (byte) ((un[pp_j + 2424] + 1) % un_data[0][un[pp_j + 2323]]);
    } else {
      un[pp_j + 2424] = -1;
    }

    if (explosion != -1) {
      // Clears what lies under the unit, so 0 is written back when it leaves the cell.
      un[pp_j + 4949] = 0;

      /* Explosion */
      explode(un[pp_j + 0], un[pp_j + 101]);
    }
  }

  void performBuildings() {
    for (pp_i = 0; pp_i < 2; pp_i++) {
      int b_income = bank_income[pp_i];
      /* Buildings loop */
      for (pp_j = pp_i * 50 + 1; pp_j <= (pp_i + 1) * 50; pp_j++) {
        if (un[pp_j + 5454] != 0) {
          if (un[pp_j + 5454] == -1) {
            un[pp_j + 6565]++;
            // A destroyed building (-1) is erased on the second tick.
            if (un[pp_j + 6565] == 2) {
              eraseBuilding(pp_j);
              setFunnel(un[pp_j + 5252], un[pp_j + 5353],
                  (byte) 0, (byte) 0, misc_data[misc_data_off[64]
                      + un[pp_j + 5656]]);
            }
          }
          /* Building */
          else {
            if (!performBuildings1()) {
              /* Building has weapons */
              byte bu_w_type = misc_data[misc_data_off[60] + un[pp_j + 5656]];
              if (bu_w_type >= 0) {
                performBuildings2(bu_w_type);
              }
              /* Queue exists */
              if (misc_data[misc_data_off[94] + un[pp_j + 5656]] % 3 > 0) {
                performBuildings3();
              }
              /* Upgrade in progress */
              if (un[pp_j + 5656] == 4 || un[pp_j + 5656] == 12) {
                if (un[pp_j + 6868] >= 0) {
                  if ((canv.global_tick & 0x03) == 0) {
                    un[pp_j + 6565]++;
                  }
                  if (un[pp_j + 6565] >= un[pp_j + 6767]) {
                    un[pp_j + 6565] = un[pp_j + 6868];
                    setUpgrade(un[pp_j + 6868]);
                    // One bit per upgrade id, so ids must stay below 64.
                    upgrades_made |= 1L << un[pp_j + 6868];
                    un[pp_j + 6868] = -1;
                    // A negative cur_dyn marks a selected building. If no next upgrade exists
                    // (negative position), the menu stays put.
                    if (-rend.cur_dyn == pp_j) {
                      rend.menu_prev_pos_ = rend.menu_pos;
                      rend.menu_pos = rend.keyUpgradeNext(rend.menu_pos, 1);
                      if (rend.menu_pos < 0) {
                        rend.menu_pos = rend.menu_prev_pos_;
                      }
                      rend.text_to_built = true;
                    }
                  }
                }
              }
              /* Income every 128 ticks */
              if (pp_i != canv.gai_clan
                  && misc_data[misc_data_off[94] + un[pp_j + 5656]] == 0
                  && (canv.global_tick & 0x0000007f) == 127) {
                // Stored in a short, so the balance is clamped to 0..30000.
                clan_stat[pp_i][4] = (short) putInConstraints(clan_stat[pp_i][4]
                    + b_income, 0, 30000);
                // Each further bank of the same clan in the same tick pays 70% of the previous
                // one. For example 10, 7, 4, 2.
                b_income = b_income * 7 / 10;
                if (pp_i == canv.own_clan) {
                  rend.red_flash_tick[7] = 0;
                }
              }
            }
          }
        }
      }
    }

    processBooms();

    processFunnels();

    processShots(true);

    generateMapFire();
    // The tick advances once per call, so every "every N ticks" rule here counts calls.
    canv.global_tick++;

    if (flash_attack_counter >= 0) {
      flash_attack_counter++;
      // Stays active for 200 ticks; -1 means inactive.
      if (flash_attack_counter >= 200) {
        flash_attack_counter = -1;
      }
    }
  }

  /**
   * Handles the building's temp destination, repair delay and energy
   * 
   * @return 'Skip further building processing' flag
   */
  boolean performBuildings1() {
    if ((un[pp_j + 5555] != 0 /* Temp destination */)
        && ((canv.global_tick & 0x0f) == (pp_j & 0x0f))) {
      ss_id = un[pp_j + 5555];
      ss_x = (ss_id > 0) ? un[ss_id + 0]
          : un[-ss_id + 5252];
      ss_y = (ss_id > 0) ? un[ss_id + 101]
          : un[-ss_id + 5353];
      warnNearbyFriends(un[pp_j + 5252], un[pp_j + 5353], 7,
          pp_i);
      /* Clear temp destination */
      un[pp_j + 5555] = 0;
    }

    boolean break_flag;

    if (un[pp_j + 7171] == 0) {
      un[pp_j + 5757] = 0;
      un[pp_j + 6969] = -1;
      break_flag = true;
    } else
    /* Repair delay */
    if ((un[pp_j + 6060] & 1) != 0) {
      /* Relatively frequent */
      if ((canv.global_tick % 3) == pp_j % 3) {
        un[pp_j + 5454]++;
        // Bytes are compared as 0..255.
        if ((un[pp_j + 5454] & 0xff) >= (misc_data[misc_data_off[59]
            + un[pp_j + 5656]] & 0xff)) {
          /* Reset delay */
          un[pp_j + 6060] &= 0xfe;
          calcEnergy(pp_i);
        }
      }
      break_flag = true;
    } else {
      /* Relatively infrequent */
      if ((canv.global_tick % 15) == pp_j % 15
          && (un[pp_j + 5454] & 0xff) < (misc_data[misc_data_off[59]
              + un[pp_j + 5656]] & 0xff)) {
        un[pp_j + 5454]++;
      }
      break_flag = false;
    }
    return break_flag;
  }

  /**
   * Building weapons
   * 
   * @param bu_w_type What weapon to put and check
   */
  void performBuildings2(byte bu_w_type) {
    // Target checks run once per weapon period, offset by pp_j so buildings do not all check on
    // one tick.
    if (((canv.global_tick + pp_j) % fire_data[2][bu_w_type]) == 0) {
      if (un[pp_j + 5757] != 0) {
        checkDestinationBu(bu_w_type);
      }
      if (un[pp_j + 5757] == 0) {
        checkEnemyBu(bu_w_type);
      }
    }
    /* Animate battle */
    if (un[pp_j + 6969] >= 0 || un[pp_j + 5757] != 0) {
      un[pp_j + 6969]++;
      if (un[pp_j + 6969] >= fire_data[2][bu_w_type]) {
        un[pp_j + 6969] = (byte) (un[pp_j + 5757] != 0 ? 0 : -1);
      }
    }
    /* Fire */
    if (un[pp_j + 5757] != 0 && un[pp_j + 6969] < misc_data[misc_data_off[46]
        + bu_w_type] && (un[pp_j + 6969] % misc_data[misc_data_off[45] + bu_w_type]) == (bu_w_type == 9 ? 0
        : 1)) {
      generateShot(un[pp_j + 5252], un[pp_j + 5353], misc_data[misc_data_off[62]
          + un[pp_j + 5656] * 2], misc_data[misc_data_off[62] + un[pp_j + 5656]
          * 2 + 1], un[pp_j + 5757], -pp_j, /* Negative as its' a building */
          bu_w_type, un[pp_j + 5959],
          (un[pp_j + 5656] == 7 || un[pp_j + 5656] == 14) ? 15 : 0, -1);
    }
  }

  /** Making unit */
  void performBuildings3() {
    if (un[pp_j + 6868] >= 0) {
      byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
      byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95]
          + misc_data[misc_data_off[create_curr_type * 2 + 96]
              + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
      /* Creation time depends on clan and difficulty */
      int bu_c_limit = misc_data[misc_data_off[42] + un_types_curr[un_type_curr]]
          * bu_counter_limit[misc_data[misc_data_off[94] + un[pp_j + 5656]]]
          / 10 * (4 - (pp_i + rend.difficulty) / 2) / 4;
      if ((canv.global_tick & 0x1) == 0) {
        un[pp_j + 6565]++;
        /* Hold creation while the clan's unit count is at its limit */
        if ((clan_stat[pp_i][0] >= ((pp_i == canv.own_clan) ? misc_data[misc_data_off[130]
            + rend.licence_curr]
            : (byte) 50)) && un[pp_j + 6565] >= bu_c_limit) {
          un[pp_j + 6565] = (byte) (bu_c_limit - 1);
        }
      }
      if (un[pp_j + 6565] >= bu_c_limit) {
        /* Find a free cell near the building */
        snailSearch(127, un[pp_j + 6363]
            + canv.arr_i_byte[18][un[pp_j + 5656]] / 2, un[pp_j + 6464]
            + canv.arr_i_byte[19][un[pp_j + 5656]] - 1);
        int un_id =
            createUnit(un_types_curr[un_type_curr], cna_x, cna_y, pp_i,
                un[pp_j + 6666]);
        /* Send new unit to the rallying point if it lies outside the building */
        if (un_id > 0
            && ((un[pp_j + 6161] < un[pp_j + 6363])
                || (un[pp_j + 6262] < un[pp_j + 6464])
                || (un[pp_j + 6161] >= un[pp_j + 6363]
                    + canv.arr_i_byte[18][un[pp_j + 5656]])
                || (un[pp_j + 6262] >= un[pp_j + 6464]
                    + canv.arr_i_byte[19][un[pp_j + 5656]]))) {
          un[un_id + 1717] = un[pp_j + 6161];
          un[un_id + 1818] = un[pp_j + 6262];
        }
        nextInQueue();
        if (pp_i == canv.own_clan) {
          rend.red_flash_tick[6] = 0;
        }
      }
    }
    /* No unit in creation */
    else {
      if (un[pp_j + 6767] >= 0) {
        nextInQueue();
      }
    }
  }

  byte findQueueStart(int count) {
    byte fqs_j = -1;

    // Finds the first run of count consecutive free slots (bu_queue_bu == 0) among the 60 and
    // returns its start, or -1. A count of 0 returns 0.
    for (byte fqs_i = 0; fqs_i <= 60 - count; fqs_i++) {
      byte fqs_k;
      for (fqs_k = 0; fqs_k < count; fqs_k++) {
        if (bu_queue_bu[fqs_i + fqs_k] != 0)
          break;
      }
      if (fqs_k >= count) {
        fqs_j = fqs_i;
        break;
      }
      // Skips past the occupied slot just found; with the loop's ++ the next try starts right
      // after it.
      fqs_i += fqs_k;
    }

    return fqs_j;
  }

  void nextInQueue() {
    /* By default continue queue */
    byte n = un[pp_j + 6767];

    /* Move on to the queue entry after the current type */
    if (un[pp_j + 6868] >= 0) {
      byte i;
      // A building's queue entries form one run of slots starting at 6767, all tagged with pp_j.
      // Search begins there for the entry of the type just made.
      for (i = un[pp_j + 6767]; i < 60 && bu_queue_bu[i] == pp_j; i++) {
        if (bu_queue_type[i] == un[pp_j + 6868]) {
          n = i;
          break;
        }
      }
      if (i < 60 && bu_queue_bu[i] == pp_j) {
        n++;
        if (n >= 60 || bu_queue_bu[n] != pp_j) {
          n = un[pp_j + 6767];
        }
      }
    }

    /* This entry is empty, check others */
    if (bu_queue_count[n] == 0) {
      int i = n + 1;
      // Circular scan of this building's run for an entry with count left. Running past the end
      // restarts at the run's start; returning to n means none is left.
      while (i != n) {
        if (i < 60 && bu_queue_bu[i] == pp_j) {
          if (bu_queue_count[i] > 0) {
            break;
          }
          i++;
        } else {
          i = un[pp_j + 6767];
          if (bu_queue_count[i] > 0) {
            break;
          }
        }
      }
      if (i == n)
        n = -1;
      else {
        n = (byte) i;
      }
    }

    /* All queues done */
    if (n == -1) {
      /* Free queue slots */
      for (this.i = un[pp_j + 6767]; this.i < 60
          && bu_queue_bu[this.i] == pp_j; this.i++) {
        bu_queue_bu[this.i] = 0;
      }
      un[pp_j + 6868] = -1;
      un[pp_j + 6767] = -1;
    } else {
      un[pp_j + 6868] = bu_queue_type[n];
      byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
      byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95]
          + misc_data[misc_data_off[create_curr_type * 2 + 96]
              + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
      /* Take money or reset queue */
      int un_p =
          mish_data[mish_data_off[5] + un_types_curr[un_type_curr]]
              * un_price_decr[pp_i] / 10;
      // The gai_clan never pays. Other clans pay the scaled price. If the clan has 50 units or
      // lacks money, creation stays on hold with type -1.
      if ((clan_stat[pp_i][0] < 50)
          && (pp_i == canv.gai_clan || clan_stat[pp_i][4] >= un_p)) {
        if (pp_i != canv.gai_clan) {
          clan_stat[pp_i][4] -= un_p;
        }
        bu_queue_count[n]--;
        if ((rend.panel_curr == 135) && (-rend.cur_dyn == pp_j)) {
          rend.menu_unit_count[bu_queue_type[n]] = (byte) Math.max(
              rend.menu_unit_count[bu_queue_type[n]] - 1, 0);
        }
      } else {
        un[pp_j + 6868] = -1;
      }
      // The creation counter restarts for the next entry, whether or not it was paid.
      un[pp_j + 6565] = 0;
    }
  }

  /** All scenario actions, remember erasing! */
  void processScenario() {
    int scen;
    if (un[pp_j + 1414] >= 10) {
      // States from 10 upward map to scenario 231 + (state - 10). In state 0, types 0..3 with any
      // weapon bit in 2828 add 8.
      scen = un[pp_j + 1414] + 231 - 10;
    } else {
      scen =
          un_type_scripts[un[pp_j + 2323]][un[pp_j + 1414]]
              + (((0x00000f & (1 << un[pp_j + 2323])) != 0 && un[pp_j + 1414] == 0
              && (un[pp_j + 2828] & 0x07) != 0) ? 8 : 0);
    }

    if (un[pp_j + 1313] >= (canv.arr_i_short[12][scen] - canv.arr_i_short[11][scen])) {
      un[pp_j + 1313] = 0;
      if (un[pp_j + 1616] <= 0) {
        eraseUnit(pp_j);
      } else
      if (un[pp_j + 1414] == 3) {
        un[pp_j + 2323] = misc_data[misc_data_off[52] + un[pp_j + 2323]];
        un[pp_j + 2929] &= 0x9f;
        un[pp_j + 1414] = 0;
        // The two masks share only bit 14, so this runs only when the new type is 14: its heading
        // moves to weapon slot 1 (505/808) and the body heading is zeroed.
        if ((0x0000403f >> un[pp_j + 2323] & 1) != 0
            && (0x0001c000 >> un[pp_j + 2323] & 1) != 0) {
          un[pp_j + 505] = un[pp_j + 808] = un[pp_j + 404];
          un[pp_j + 404] = un[pp_j + 707] = 0;
        }
        /* Re-set current context if selected */
        if (pp_i == canv.own_clan && (un[pp_j + 2929] & 0x01) != 0) {
          rend.setContextType();
        }
      }
    } else {
      un[pp_j + 1313]++;
    }
  }

  /** Walking */
  void processWalk() {
    boolean change_hash;

    /* Animation counter */
    int diag = un[pp_j + 404] & 1;
    int pw_i = un_data[0][un[pp_j + 2323]];
    un[pp_j + 1212] = (byte) ((un[pp_j + 1212] + 1) % misc_data[misc_data_off[23
        + diag] + pw_i]);
    un[pp_j + 202] =
        misc_data[misc_data_off[17 + diag] + misc_data[misc_data_off[20 + (diag << 1)]
            + pw_i]
            + (misc_data[misc_data_off[23 + diag] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + un[pp_j + 404]])
            % misc_data[misc_data_off[23 + diag] + pw_i]];
    un[pp_j + 303] =
        misc_data[misc_data_off[19 + (diag << 1)]
            + misc_data[misc_data_off[20 + (diag << 1)] + pw_i]
            + (misc_data[misc_data_off[23 + diag] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + 8 + un[pp_j + 404]])
            % misc_data[misc_data_off[23 + diag] + pw_i]];

    /* Middle of walking animation */
    if (un[pp_j + 1212] == (misc_data[misc_data_off[23 + diag] + pw_i] + 1) / 2) {
      // With an even frame count, offsets for steps in a negative direction are shifted by 30 (x)
      // and 20 (y) at the midpoint.
      if ((misc_data[misc_data_off[23 + diag] + pw_i] & 1) == 0) {
        if (misc_data[misc_data_off[1] + 0 + un[pp_j + 404]] < 0) {
          un[pp_j + 202] += 30;
        }
        if (misc_data[misc_data_off[1] + 8 + un[pp_j + 404]] < 0) {
          un[pp_j + 303] += 20;
        }
      }
      /* Check if the unit moves to another hash block */
      if ((un[pp_j + 0] >> 4) == (un[pp_j + 0] +
          misc_data[misc_data_off[1] + un[pp_j + 404]]) >> 4
          && (un[pp_j + 101] >> 4) == (un[pp_j + 101] +
              misc_data[misc_data_off[1] + 8 + un[pp_j + 404]]) >> 4) {
        change_hash = false;
      } else {
        change_hash = true;
      }
      /* Erase unit from its last cell */
      map_dynamic[un[pp_j + 101]][un[pp_j + 0]] =
          ((un[pp_j + 2828] & 0x08) == 0) ? (short) un[pp_j + 4949]
              : (short) 0x7f;
      un[pp_j + 4949] = un[pp_j + 5050];

      if (change_hash) {
        eraseFromHash(pp_j);
      }
      /* Calculate next cell's absolute position */
      un[pp_j + 0] += misc_data[misc_data_off[1] + un[pp_j + 404]];
      un[pp_j + 101] += misc_data[misc_data_off[1] + 8 + un[pp_j + 404]];
      if (change_hash) {
        addToHash(pp_j);
      }
      /* Enemy standing in the next cell takes damage */
      short dyn_next = map_dynamic[un[pp_j + 101]][un[pp_j + 0]];
      // An enemy in the next cell (ids 1..50 or 51..100 of the other clan) whose type is in mask
      // 0x403f and has bit 3 set takes damage equal to its whole 1616 value.
      if (dyn_next > ((pp_i ^ 0x1) * 50)
          && dyn_next <= ((pp_i ^ 0x1) + 1) * 50
          && ((1 << un[dyn_next + 2323]) & 0x403f) != 0
          && (un[dyn_next + 2828] & (1 << 3)) != 0) {
        generateShotDamage((byte) dyn_next, un[dyn_next + 1616], 4);
      }
      /* Put unit in its new cell */
      map_dynamic[un[pp_j + 101]][un[pp_j + 0]] = (byte) pp_j;
      un[pp_j + 2828] &= (0xff - (0x08 | 0x10));

      if (canv.PORT_FOG == 2 && pp_i == canv.own_clan) {
        clearFogArea(un[pp_j + 0], un[pp_j + 101],
            un_data[1][un[pp_j + 2323]]);
      }
    }
    // Only clan 0, at the start of a step, on cell values 0x79..0x7b, sets explosion to 0..2. 0x7b
    // is ignored for types in mask 0x403f.
    if (pp_i == 0
        && un[pp_j + 1212] == 0
        && un[pp_j + 4949] >= 0x79
        && un[pp_j + 4949] <= 0x7b
        && ((un[pp_j + 4949] != 0x7b) || ((1 << un[pp_j + 2323]) & 0x403f) == 0)) {
      explosion = un[pp_j + 4949] - 0x79;
    }
  }

  void thinkOfObstacle() {
    boolean need_recalc;

    if (un[pp_j + 1919] != 0) {
      need_recalc = true;
    } else {
      need_recalc = false;
    }
    if (!need_recalc) {
      for (int too_i = un[pp_j + 1010]; too_i < un[pp_j + 1111]; too_i++) {
        // Any path cell from 1010 to 1111 that is empty in map_dynamic, or that checkObstacle
        // reports as 0, forces a new path.
        if (map_dynamic[un_3[1][pp_j][too_i]][un_3[0][pp_j][too_i]] == 0
            || checkObstacle(un_3[0][pp_j][too_i],
                un_3[1][pp_j][too_i]) == 0) {
          need_recalc = true;
          break;
        }
      }
    }
    /* Recalculate when fire distance exceeds 5 */
    if (!need_recalc) {
      if (calcFireDistance(0) > 5) {
        need_recalc = true;
      } else {
        need_recalc = false;
      }
    }
    if (need_recalc) {
      un[pp_j + 707] = un[pp_j + 404];
      // Arguments are in y, x order.
      calcWalledPath(un[pp_j + 101], un[pp_j + 0],
          un[pp_j + 1818], un[pp_j + 1717]);
    } else {
      un[pp_j + 1515] = 0;
      // No recalculation: the unit stops at its current cell.
      un[pp_j + 1717] = un[pp_j + 0];
      un[pp_j + 1818] = un[pp_j + 101];
    }
  }

}
