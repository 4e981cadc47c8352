package com.dorredex.artofwar2.s0.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import com.dorredex.artofwar2.talvetro.tnb.RecordStoreFullException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Render {
    private byte[] misc_data;

    private short[][] map_dynamic;

    private byte[] un;

    GreatCanvas canv;

    private byte[] xor_c;

    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    byte draw_back;
    private int sba_i, sba_j, sba_mask, z;
    private long sba_l;
    private int sba_k;
    private DataOutputStream das;
    private DataInputStream dis;
    private RecordStore managerRms;

    Ai ai;

    byte cheat_pos;

    int midlet_id;

    private static final byte[] tmpAchievements;

    private static final byte[] bbSingleLevels;
    int saved_level_camp, started_level_camp;
    int saved_level_cust;
    boolean tutorial;
    byte cur_bu;

    int saved_tick, saved_overplay;
    int saved_diff_camp, saved_diff_cust;
    int licence_curr;
    private short[] misc_data_off;

    boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast)
    {
        byte b_id;
        // A clan may hold at most 50 buildings. Slots are scanned from id 50*clan+1, and a slot is
        // free when its field at offset 5454 is zero.
        if (canv.clan_stat[clan][1]<50)
        {
            for (byte cu_i = (byte) (50*clan+1); cu_i <= 50*(clan+1); cu_i++)
            {
                if (un[cu_i+5454]==0)
                {
                    b_id = cu_i;
                    // The un array holds parallel per-slot fields at fixed offsets from the id.
                    // Example: width 3 placed at x=10 gives centre 10+3/2=11 and inclusive right
                    // edge 12. The bottom field is y+height, one past the last row.
                    un[b_id + 6363] = (byte) x;
                    un[b_id + 6464] = (byte) y;
                    un[b_id + 5252] = (byte) (canv.arr_i_byte[18][bu_type]/2+x);
                    un[b_id + 5353] = (byte) (canv.arr_i_byte[19][bu_type]/2+y);
                    un[b_id + 6161] = (byte) (un[b_id + 6363]+canv.arr_i_byte[18][bu_type]-1);
                    un[b_id + 6262] = (byte) (un[b_id + 6464]+canv.arr_i_byte[19][bu_type]);
                    un[b_id + 5656] = bu_type;
                    // A fast build starts at the full value from table 59. Otherwise it starts at
                    // a tenth of it, with flag 6060 set to 1.
                    if (build_fast)
                    {
                        un[b_id+5454] = misc_data[misc_data_off[59]+bu_type];
                        un[b_id+6060] = 0;
                    } else
                    {
                        un[b_id+5454] = (byte) ((misc_data[misc_data_off[59]+bu_type]&0xff)/10);
                        un[b_id+6060] = 1;
                    }
                    un[b_id+7070] = 
                        un[b_id+5757] = 
                        un[b_id+5959] = 
                        un[b_id+6565] = 0;
                    un[b_id+6767] = 
                        un[b_id+6868] = (byte) -1;
                    un[b_id+6666] = (byte) base;
                    un[b_id+5858] = canv.curr_add_id;
                    un[b_id+6969] = -1;
                    un[b_id+5555] = 0;
                    canv.curr_add_id++;
                    for (int y2 = y; y2 < canv.arr_i_byte[19][bu_type]+y; y2++)
                    {
                        for (int x2 = x; x2 < canv.arr_i_byte[18][bu_type]+x; x2++)
                        {
                            // Footprint cells store the negated id, the same negative form passed
                            // to addToHash below.
                            map_dynamic[y2][x2] = (byte) (-b_id);
                        }
                    }
                    canv.clan_stat[clan][1]++;
                    if (clan==canv.own_clan)
                    {
                        cur_bu = -1;
                        if (canv.PORT_FOG==2)
                        {
                            ai.clearFogArea(un[b_id+5252], un[b_id+5353],
                                                ai.bu_type_sight[bu_type]);
                        }
                    }
                    ai.addToHash(-b_id);
                    ai.calcEnergy(clan);
                    if (clan==canv.gai_clan)
                    {
                        if (misc_data[misc_data_off[94]+bu_type]%3==0)
                        {
                            ai.gai_cc_count[base]++;
                        }
                    }
                    // Redraws the background only when the footprint overlaps the visible area,
                    // which is 8 cells wide and scr_h_curr rows high.
                    if ((canv.arr_i_byte[18][bu_type]+x>ai.scr_x)&&
                        (canv.arr_i_byte[19][bu_type]+y>ai.scr_y)&&
                        (x<ai.scr_x+8)&&
                        (y<ai.scr_y+ai.scr_h_curr))
                    {
                        draw_back = 4;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void parseBlock()
    {
    }

    void verifyDump()
    {
    }

    void verifyBugload()
    {
    }

    void verifyCheat()
    {
       byte[] cheat_keys = { 3,7,7,9 };
       // After 3,7,7,9 has been entered, the next key picks the effect. The key is then cleared to
       // -1 so it is not handled again.
       if (cheat_pos>=4)
       {
           cheat_pos = 0;
		   switch (canv.key_code)
		   {
			   case 1:
                   canv.cheat_invulnerability = !canv.cheat_invulnerability;
				   break;
			   case 3:
				   canv.cheat_map_open = !canv.cheat_map_open;
				   if (canv.PORT_FOG<2)
				   {
					   for (int i = 0; i < 4; i++)
					   {
						   for (int j = 0; j < 128; j++)
						   {
							   // Setting every fog entry to -1 sets all of its bits.
							   canv.dark_fog[1][i][j] = (-1);
							   canv.dark_fog[0][i][j] = (-1);
						   }
					   }
				   }
				   if (canv.PORT_FOG==2)
				   {
					   for (int i = 0; i < 4; i++)
					   {
						   for (int j = 0; j < 128; j++)
						   {
							   canv.dark_fog_cast[i][j] = (-1);
						   }
					   }
				   }
				   break;
			   case 9:
                   ai.win_status = 1;
                   ai.win_tick = 50;
				   break;
			   case 7:
				   // Adds 5000, clamped to the 0..30000 range.
				   canv.clan_stat[canv.own_clan][4] = (short) ai.putInConstraints(canv.clan_stat[canv.own_clan][4]+5000, 0, 30000);
				   break;
			   default:
				   break;
		   }
           canv.key_code = -1;
        } else 
        {
           // A wrong key restarts the sequence, but the same key is checked again so a 3 can begin
           // a new attempt.
           if (cheat_keys[cheat_pos] != canv.key_code)
           {
               cheat_pos = 0;
           }
           if (cheat_keys[cheat_pos] == canv.key_code)
           {
               cheat_pos++;
           }
        }
    }

    void saveArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr, int[] int_arr, int data_len,
            int arr_start, int arr_len, int add_val)
    {
        try {
            sba_i = arr_start;
            while (sba_i < arr_start + arr_len)
            {
                // Each element takes data_len bits in the long accumulator, and sba_k counts the
                // bits not yet written. Value plus add_val must be non-negative and fit in
                // data_len bits, or it spills into the previous element's bits.
                sba_l<<=data_len;
                sba_k += data_len;
                if (bool_arr!=null)
                {
                    if (bool_arr[sba_i])
                    {
                        sba_l++;
                    }
                } else if (byte_arr!=null)
                {
                    sba_l += ((int)byte_arr[sba_i]+add_val);
                } else if (short_arr!=null)
                {
                    sba_l += ((int)short_arr[sba_i]+add_val);
                } else if (int_arr!=null)
                {
                    sba_l += (int_arr[sba_i]+add_val);
                }
                // flush whole bytes once enough bits are pending or the last element is packed
                if ((sba_k>=32)||(sba_i == arr_start + arr_len-1))
                {
                    // Writes the top whole bytes of the pending bits. Under 8 bits stay in
                    // sba_l/sba_k and carry into the next saveArray call, so consecutive calls
                    // share one bit stream. Example: data_len 3, values 5,2,7 give bits 101010111;
                    // one byte 0xAB is written and one bit stays pending.
                    while (sba_k>=8)
                    {
                        das.write((int)(sba_l >> (sba_k-8)));
                        sba_k -= 8;
                    }
                }
                sba_i++;
            }
        } catch (Exception exp) {}
    }

    void loadArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr, int[] int_arr, int data_len,
            int arr_start, int arr_len, int add_val)
    {
        try {
            // Mask of data_len low bits, e.g. data_len 3 gives 7.
            sba_mask = 1;
            sba_i = 0;
            while (sba_i < data_len)
            {
                sba_mask*=2;
                sba_i++;
            }
            sba_mask--;
            sba_i = arr_start;
            while (sba_i < arr_start + arr_len)
            {
                // Pulls whole bytes until one element's bits are available. The leftover bits stay
                // in sba_l/sba_k for the next call, so loads must run in the same order, with the
                // same data_len and add_val, as the matching saves.
                while (sba_k<data_len)
                {
                    sba_l<<=8;
                    sba_l += dis.read();
                    sba_k += 8;
                }
                sba_j = (int) ((sba_l>>(sba_k-data_len))&(sba_mask));
                // Undoes the add_val offset applied in saveArray. A boolean reads as true only
                // when the result is above zero.
                sba_j -= add_val;
                if (bool_arr!=null)
                {
                    if (sba_j>0)
                    {
                        bool_arr[sba_i] = true;
                    } else
                    {
                        bool_arr[sba_i] = false;
                    }
                } else if (byte_arr!=null)
                {
                    byte_arr[sba_i] = (byte) (sba_j);
                } else if (short_arr!=null)
                {
                    short_arr[sba_i] = (short) (sba_j);
                } else if (int_arr!=null)
                {
                    int_arr[sba_i] = sba_j;
                }
                sba_k -= data_len;
                sba_i++;
            }
        } catch (Exception exp) {}
    }

    public String storeMap(byte[] map_buffer, int map_nmb)
    {
        try {
            int ab_len = map_buffer.length;
            // The record is a 2-byte big-endian length followed by the map bytes. loadMap reads
            // that length as a signed short, so maps must stay under 32768 bytes.
            byte[] aob = new byte[ab_len+2];
            aob[0] = (byte) ((ab_len>>8)&0xff);
            aob[1] = (byte) (ab_len&0xff);
            System.arraycopy(map_buffer, 0, aob, 2, ab_len);
            String rs_name = "aow2m"+map_nmb;
            try
			{
				// Deleting first leaves a single record, which keeps it at id 1 where loadMap
				// reads it.
				RecordStore.deleteRecordStore(rs_name);
			} catch (Exception exp) {}

            try {
                RecordStore encRS = RecordStore.openRecordStore(rs_name, true);
                encRS.addRecord(aob, 0, aob.length);
                encRS.closeRecordStore();
            } catch (RecordStoreFullException exp) {return DrawText.textsAll[1][47];}
            return null;

        } catch (Exception exp) {}
        return "1011";
    }
    
    public void deleteMap(int map_nmb)
    {
        try {
            String rs_name = "aow2m"+map_nmb;
            RecordStore.deleteRecordStore(rs_name);
        } catch (Exception exp) {}
    }
    
    boolean loadMap(int map_nmb)
    {
        boolean ret_val = false;
        int map_i = 0;
        try {
            // A missing store is created empty, has no records, and returns false.
            managerRms = RecordStore.openRecordStore("aow2m"+map_nmb, true); // true- creates new RS if it does not exist.
            if (managerRms.getNumRecords() > 0) {
                byte[] byteArray = managerRms.getRecord(1);
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
                    dis = new DataInputStream(bais);
                    int lgth = dis.readShort();
                    for (int i = 0; i < lgth; i++)
                    {
                        canv.map_load_data[i] = dis.readByte();
                        map_i = i;
                    }
                    ret_val = true;
                } catch (Exception exp) {}
                if (dis!=null)
                {
                    dis.close();
                }
                // append the bundled /dmt resource data after the stored map
                InputStream inp = Porting.getResourceAsStream("/dmt");
                if (inp != null)
                {
                    try {
                        while (true) {
                            int b = inp.read();
                            if (b == -1)
                                break;
                            canv.map_load_data[++map_i] = (byte)(b&0xff);
                        }
                    } catch (IOException go) {} finally {
                        inp.close();
                    }
                }
            }
            managerRms.closeRecordStore();
            managerRms = null;
        } catch (Exception exp) {}
        return ret_val;
    }

    void saveTick()
    {
            try {
                    RecordStore.deleteRecordStore("aow213");
            } catch (Exception exp) {}
            // Stores saved_tick and saved_overplay as two ints, 8 bytes in all.
            try {
                    managerRms = RecordStore.openRecordStore("aow213", true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    das = new DataOutputStream(baos);
                    das.writeInt(saved_tick);
                    das.writeInt(saved_overplay);
                    byte[] byteArray = baos.toByteArray();
                    das.close();
                    managerRms.addRecord(byteArray, 0, byteArray.length);
                    managerRms.closeRecordStore();
           } catch (Exception exp) {}
        }

            void loadTick()
            {
            try {
                    boolean non_empty = true;
                    managerRms = RecordStore.openRecordStore("aow213", true);
                    if (managerRms.getNumRecords() > 0) {
                            byte[] byteArray = managerRms.getRecord(1);
                                    try {
                                            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
                                            dis   = new DataInputStream(bais);
                                            saved_tick = dis.readInt();
                                            saved_overplay = dis.readInt();
                            } catch (Exception exp) { non_empty = false;}
                            if (dis!=null)
                            {
                                dis.close();
                            }
                    } else
                            {
                                    non_empty = false;
                            }
                    managerRms.closeRecordStore();
                    // An empty or short record resets both counters to 0.
                    if(!non_empty)
                    {
                            saved_tick = saved_overplay = 0;
                    }
            } catch (Exception exp) {}
    }

    void saveSettings()
    {
        try {
                RecordStore.deleteRecordStore("aow212"); } catch (Exception exp) {}
            try {
                    managerRms = RecordStore.openRecordStore("aow212", true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    das = new DataOutputStream(baos);
                    // Field order here must match loadSettings exactly. Array lengths are not
                    // stored, so bOpenedCustomLevels, tmpAchievements and bbSingleLevels must keep
                    // their sizes between save and load.
                    das.writeInt(midlet_id);
                    // Level values of -1 are stored as 0xFF and come back as -1 because readByte
                    // is signed.
                    das.writeByte(saved_level_camp);
                    das.writeByte(started_level_camp);
                    for (int i = 0; i < bOpenedCustomLevels.length; i++)
                    {
                        das.writeBoolean(bOpenedCustomLevels[i]);
                    }
                    synchronized (vDownloadedCustomLevels) {
                    
                        int size = vDownloadedCustomLevels.size();
                        // The count is stored in one byte, so only sizes 0..255 round-trip. Each
                        // entry is two UTF strings.
                        das.writeByte(size&0xff);
                        if (size>0)
                        {
                            String[] stmStr;
                            for (int i = 0; i < size; i++)
                            {
                                stmStr =(String[]) vDownloadedCustomLevels.elementAt(i);
                                das.writeUTF(stmStr[0]);
                                das.writeUTF(stmStr[1]);
                            }
                        }
                    } // synchronized vDownloadedCustomLevels
                    for (int i = 0; i < tmpAchievements.length; i++)
                    {
                        das.writeByte(tmpAchievements[i]&0xff);                        
                    }
                    for (int i = 0; i < bbSingleLevels.length; i++)
                    {
                        das.writeByte(bbSingleLevels[i]&0xff);                        
                    }
                    das.writeByte(saved_level_cust);
                    das.writeBoolean(tutorial);
                    das.writeByte(canv.PRODUCTIVITY);
                    das.writeByte(saved_diff_camp);
                    das.writeByte(saved_diff_cust);
                    // licence_curr is stored masked and read back unsigned, as 0..255.
                    das.writeByte(licence_curr&0xff);
                    das.writeShort(canv.clan_stat[canv.own_clan][10]);
                    das.writeShort(canv.clan_stat[canv.own_clan][9]);
                    byte[] byteArray = baos.toByteArray();
                    das.close();
                    managerRms.addRecord(byteArray, 0, byteArray.length);
                    managerRms.closeRecordStore();
                    managerRms = null;
                       } catch (Exception exp) {}
        }
    void saveNextByte(int save_byte)
    {
        try{
            // Each byte is XORed with the next entry of xor_c, and z wraps around the table. The
            // load must start at the same z as the save for the bytes to come back.
            das.writeByte((xor_c[z]^save_byte)&0xff);
            z = (z+1)%xor_c.length;
        } catch (Exception exp) {}
    }
    int loadNextByte()
    {
        // Returns 0 if the read fails, but z still only advances on success.
        int ret_val = 0;
        try{
            ret_val = dis.readByte()^xor_c[z];
            z = (z+1)%xor_c.length;
        } catch (Exception exp) {}
        return ret_val;
    }

    void loadSettings()
    {
        try {
            boolean non_empty = true;
            managerRms = RecordStore.openRecordStore("aow212", true);
            if (managerRms.getNumRecords() > 0)
            {
                byte[] byteArray = managerRms.getRecord(1);
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
                    dis   = new DataInputStream(bais);
                    midlet_id = dis.readInt();
                    saved_level_camp = dis.readByte();
                    started_level_camp = dis.readByte();
                    for (int i = 0; i < bOpenedCustomLevels.length; i++)
                    {
                        bOpenedCustomLevels[i] = dis.readBoolean();
                    }
                    vDownloadedCustomLevels.removeAllElements();
                    // Read unsigned to match the masked count written by saveSettings.
                    int iOpenedCustomLevelsCnt = dis.readByte()&0xff;
                    if (iOpenedCustomLevelsCnt>0)
                    {
                        String[] tmpLevelInfo;
                        vDownloadedCustomLevels.removeAllElements();
                        for (int i = 0; i < iOpenedCustomLevelsCnt; i++)
                        {
                            tmpLevelInfo = new String[2];
                            tmpLevelInfo[0] = dis.readUTF();
                            tmpLevelInfo[1] = dis.readUTF();
                            vDownloadedCustomLevels.addElement(tmpLevelInfo);
                        }
                    }
                    for (int i = 0; i < tmpAchievements.length; i++)
                    {
                        tmpAchievements[i] = dis.readByte();
                    }
                    for (int i = 0; i < bbSingleLevels.length; i++)
                    {
                        bbSingleLevels[i] = dis.readByte();
                    }
                    saved_level_cust = dis.readByte();
                    tutorial = dis.readBoolean();
                    canv.PRODUCTIVITY = dis.readByte();
                    saved_diff_camp = dis.readByte();
                    saved_diff_cust = dis.readByte();
                    licence_curr = dis.readByte()&0xff;
                    canv.clan_stat[canv.own_clan][10] = dis.readShort();
                    canv.clan_stat[canv.own_clan][9] = dis.readShort();
                } catch (Exception exp) { non_empty = false;}
                    if (dis!=null)
                    {
                        dis.close();
                    }
            } else
            {
                non_empty = false;
            }
            managerRms.closeRecordStore();
            managerRms = null;
            if(!non_empty)
            {
                // A fresh install gets a random nine-digit id, from 100000000 to 999999999.
                midlet_id = 100000000+(ai.rand_.nextInt()&0x7fffffff)%900000000;
                saved_level_camp = -1;
                started_level_camp = -1;
                saved_level_cust = -1;
                for (int i = 0; i < bOpenedCustomLevels.length; i++)
                {
                    bOpenedCustomLevels[i] = false;
                }
                vDownloadedCustomLevels.removeAllElements();

                Porting.currentLang = -1;
                licence_curr = 0;
            }
            setProductivity(-1, canv.PRODUCTIVITY);
            // Always rewrites the record, so freshly generated defaults such as midlet_id persist
            // from the first run.
            saveSettings();
        } catch (Exception exp) { }
    }

};
