/*
 * Downloads game balance tables from an HTTP server on a background thread, installs each one into
 * a static field of GameObjects, and caches them in an RMS record store named "patch" so that
 * loadPatchFromRS can restore them later without the network. startGetPatch starts run in the
 * first mode, which reads the latest patch id and name; communicationOver then starts a second run
 * that requests the patch with that id and passes the response to readInPatch. The patch is a
 * short array count followed by arrays, each given as a row count, a column count, row*col ints
 * row by row and a UTF name, and each array goes through PatchArrayReadIn. The fields rs and
 * nextRecordId are shared by initRecordStore, addRecord and closeRecordStore, with record 1
 * holding the count and records 2 onward holding one array each.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * run reads the mode field to choose its request, so mode must be set before each thread is
 * started.
 */
public class Patch
implements Runnable
{

    static final String PATCH_LOCATION = "http://play.example/warlords_balancer/patch.php";
    static final byte MOD_GET_LAST_PATCH_ID = 0;
    static final byte MOD_GET_PATCH = 1;
    /**
     * Set before every thread start, and switched from MOD_GET_LAST_PATCH_ID to MOD_GET_PATCH by
     * communicationOver.
     */
    byte mode;
    /**
     * Read from the server in the first mode and sent back as the id query parameter in the
     * second.
     */
    int patch_id;
    String patch_name;
    /**
     * Opened by initRecordStore or loadPatchFromRS and closed by closeRecordStore.
     */
    RecordStore rs;
    /**
     * Id that the next addRecord call writes. It starts at 1, so the count lands in record 1 and
     * the arrays follow in order from record 2.
     */
    int nextRecordId;
    /**
     * Receives progress calls. The failure paths report 1 of 1.
     */
    XClass loadClass;

    /**
     * Returns at once, and the network work continues on the new thread.
     */
    void startGetPatch(XClass loadClass)
    {
        mode = MOD_GET_LAST_PATCH_ID;
        this.loadClass = loadClass;
        new Thread(this).start();
    }

    /**
     * Opens the store without creating it, so if nothing was ever stored, openRecordStore throws
     * and the empty catch leaves every GameObjects field unchanged.
     */
    public void loadPatchFromRS()
    {
        try
        {
            rs = RecordStore.openRecordStore("patch", false);
            // record 1 holds the array count, records 2..n+1 hold one array each
            ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream din = new DataInputStream(bin);
            // Read as a signed short to match writeShort in initRecordStore.
            int n = din.readShort();
            int k = 0;
            System.out.println((new StringBuffer()).append("Number of patch records ").append(rs.getNumRecords()).toString());
            // For example, with n = 3 this reads records 2, 3 and 4.
            for(int i = 2; i <= n + 1; i++)
            {
                System.out.println((new StringBuffer()).append("Reading array ").append(i - 1).append(" of ").append(n).toString());
                bin = new ByteArrayInputStream(rs.getRecord(i));
                din = new DataInputStream(bin);
                int row = din.readShort();
                int col = din.readShort();
                int data[][] = new int[row][col];
                for(int j = 0; j < row; j++)
                {
                    for(k = 0; k < col; k++)
                        data[j][k] = din.readInt();

                }

                String name = din.readUTF();
                din.close();
                // Passing false keeps arrays that were just read from being written back into the
                // store.
                PatchArrayReadIn(name, data, false);
            }

            System.out.println("Patch succesfully loaded");
        }
        catch(Exception exception) { }
        finally
        {
            // The store is closed whether the load succeeded or failed partway.
            closeRecordStore();
        }
    }

    /**
     * Called at the end of each run with the mode that run used. In the first mode, a success
     * switches to MOD_GET_PATCH and starts a new thread, so the second request carries the
     * patch_id just read. An error reports progress as 1 of 1 instead. Patch mode needs nothing
     * here because run has already reported its result.
     */
    void communicationOver(byte mode, int err_code)
    {
        switch(mode)
        {
        case MOD_GET_LAST_PATCH_ID:
            if(err_code != 0)
            {
                loadClass.loadProgress(1, 1);
                break;
            }
            this.mode = MOD_GET_PATCH;
            new Thread(this).start();
            break;
        default:
            break;
        }
    }

    /**
     * Tries to overwrite the record at nextRecordId, which replaces records left by an earlier
     * patch. If that id does not exist yet, it appends instead; in a fresh store RMS hands out ids
     * 1, 2, 3 and so on, which stays in step with nextRecordId.
     */
    void addRecord(ByteArrayOutputStream bout)
    {
        byte data[] = bout.toByteArray();
        try
        {
            try
            {
                rs.setRecord(nextRecordId, data, 0, data.length);
            }
            catch(InvalidRecordIDException re)
            {
                rs.addRecord(data, 0, data.length);
            }
            // Advanced only after a successful write, so after a full-store failure it still
            // points at the record that failed.
            nextRecordId++;
        }
        catch(RecordStoreFullException rf)
        {
            System.out.println("Recordstore full :(");
            // record 1 then counts only the arrays stored so far, so a later load finds each one
            byte count[] = {(byte)((nextRecordId - 2) >> 8), (byte)(nextRecordId - 2)};
            try
            {
                rs.setRecord(1, count, 0, count.length);
            }
            catch(Exception e) { }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any array is written, since it resets nextRecordId and puts the count into
     * record 1.
     */
    void initRecordStore(int num_arrays)
    {
        try
        {
            rs = RecordStore.openRecordStore("patch", true);
            ByteArrayOutputStream bout;
            DataOutputStream dout;
            nextRecordId = 1;
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            dout.writeShort(num_arrays);
            dout.flush();
            addRecord(bout);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed, including the one thrown when rs was never opened.
     */
    void closeRecordStore()
    {
        try
        {
            rs.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Matches the uppercased name against the known tables. Some fields take the whole 2D array,
     * many take only row 0, and CATAPULT_HIT_PERCENTAGE takes only cell [0][0]. An unknown name is
     * only printed, but it is still written to the store when writeToRMS is true.
     */
    void PatchArrayReadIn(String name, int data[][], boolean writeToRMS)
    {
        // Makes matching case-insensitive. The uppercased name is also what gets stored.
        name = name.toUpperCase();
        if(name.equals("UNITS_HP"))
            GameObjects.unitsHP = data;
        else
        if(name.equals("UNITS_PP"))
            GameObjects.unitsPP = data;
        else
        if(name.equals("UPGRADE_UNITS_HP"))
            GameObjects.upgradeUnitsHP = data;
        else
        if(name.equals("UPGRADE_UNITS_PP"))
            GameObjects.upgradeUnitsPP = data;
        else
        if(name.equals("UPGR_UNITS_PRICE_GLD"))
            GameObjects.upgradeUnitsPriceGLD = data;
        else
        if(name.equals("UPGR_UNITS_PRICE_STN"))
            GameObjects.upgradeUnitsPriceSTN = data;
        else
        if(name.equals("UPGR_UNITS_PRICE_MNA"))
            GameObjects.upgradeUnitsPriceMNA = data;
        else
        if(name.equals("UNITS_BUILD_TIME"))
            GameObjects.unitsBuildTime = data[0];
        else
        if(name.equals("UPGRADES_BUILD_TIME"))
            GameObjects.upgradeBuildTime = data;
        else
        if(name.equals("BUILDINGS_BUILD_TIME"))
            GameObjects.buildingsBuildTime = data[0];
        else
        if(name.equals("UNITS_PRICES"))
            GameObjects.unitsPrice = data;
        else
        if(name.equals("SKILL_COSTS"))
            GameObjects.SKILL_COSTS = data;
        else
        if(name.equals("BUILDING_PRICES"))
            GameObjects.BUILDINGS_PRICES = data;
        else
        if(name.equals("WARDING_CHANCES"))
            GameObjects.WARDING_CHANCES = data[0];
        else
        if(name.equals("VAMPIRISM_CHANCES"))
            GameObjects.VAMPIRISM_CHANCES = data[0];
        else
        if(name.equals("DEATHGAZE_CHANCES"))
            GameObjects.DEATHGAZE_CHANCES = data[0];
        else
        if(name.equals("DOUBLESHOT_CHANCES"))
            GameObjects.DOUBLESHOT_CHANCES = data[0];
        else
        if(name.equals("BLOODLUST_CHANCES"))
            GameObjects.BLOODLUST_CHANCES = data[0];
        else
        if(name.equals("CRUSHINGBLOW_CHANCES"))
            GameObjects.CRUSHINGBLOW_CHANCES = data[0];
        else
        if(name.equals("SNIPING_CHANCES"))
            GameObjects.SNIPING_CHANCES = data[0];
        else
        if(name.equals("CLEAVE_CHANCES"))
            GameObjects.CLEAVE_CHANCES = data[0];
        else
        if(name.equals("DEMOLITION_CHANCES"))
            GameObjects.DEMOLITION_CHANCES = data[0];
        else
        if(name.equals("MORALE_CHANCES"))
            GameObjects.MORALE_CHANCES = data[0];
        else
        if(name.equals("BURNING_CHANCES"))
            GameObjects.BURNING_CHANCES = data[0];
        else
        if(name.equals("BURNING_PARAMS"))
            GameObjects.BURNING_PARAMS = data[0];
        else
        if(name.equals("MULTITARGET_CHANCES"))
            GameObjects.MULTITARGET_CHANCES = data[0];
        else
        if(name.equals("CATAPULT_HIT_PERCENTAGE"))
            GameObjects.CATAPULT_HIT_PERCENTAGE = data[0][0];
        else
        if(name.equals("PIERCING_CHANCES"))
            GameObjects.PIERCING_CHANCES = data[0];
        else
        if(name.equals("FIRE_CHANCES"))
            GameObjects.FIRE_CHANCES = data;
        else
        if(name.equals("NEGATE_CHANCES"))
            GameObjects.NEGATE_CHANCES = data[0];
        else
        if(name.equals("DISEASE_CHANCES"))
            GameObjects.DISEASE_CHANCES = data[0];
        else
        if(name.equals("CASTLE_LEVEL_PP"))
            GameObjects.CASTLE_LEVEL_PP = data[0];
        else
        if(name.equals("CASTLE_LEVEL_HP"))
            GameObjects.CASTLE_LEVEL_HP = data[0];
        else
        if(name.equals("CASTLE_LEVEL_REPAIR"))
            GameObjects.CASTLE_LEVEL_REPAIR = data[0];
        else
        if(name.equals("ALL_SPELLS_CHAR"))
            GameObjects.ALL_SPELLS_CHAR = data;
        else
        if(name.equals("ALL_BATTLE_PERSON_W"))
            GameObjects.ALL_BATTLE_PERSON_WEIGHT = data;
        else
        if(name.equals("SPELLS_PRICES"))
            GameObjects.SPELLS_PRICES = data[0];
        else
        if(name.equals("CHARACTERISTIC_PROPERTIES"))
            GameObjects.CHARACTERISTIC_PROPERTIES = data[0];
        else
        if(name.equals("CATAPULT_PROPERTIES"))
            GameObjects.CATAPULT_PROPERTIES = data;
        else
        if(name.equals("SLAYER_CHANCES"))
            GameObjects.SLAYER_CHANCES = data[0];
        else
        if(name.equals("BERSERK_CHANCES"))
            GameObjects.BERSERK_CHANCES = data[0];
        else
        if(name.equals("ENDURE_CHANCES"))
            GameObjects.ENDURE_CHANCES = data[0];
        else
        if(name.equals("ENDURE_POINTS"))
            GameObjects.ENDURE_POINTS = data[0];
        else
        if(name.equals("LOOT_CHANCES"))
            GameObjects.LOOT_CHANCES = data[0];
        else
        if(name.equals("BATTLECRY_CHANCES"))
            GameObjects.BATTLECRY_CHANCES = data[0];
        else
        if(name.equals("BATTLECRY_POINTS"))
            GameObjects.BATTLECRY_POINTS = data[0];
        else
        if(name.equals("SCAVENGING_CHANCES"))
            GameObjects.SCAVENGING_CHANCES = data[0];
        else
        if(name.equals("SOULFEAST_CHANCES"))
            GameObjects.SOULFEAST_CHANCES = data[0];
        else
        if(name.equals("FEAR_CHANCES"))
            GameObjects.FEAR_CHANCES = data[0];
        else
        if(name.equals("FEAR_HP_POINTS"))
            GameObjects.FEAR_HP_POINTS = data[0];
        else
        if(name.equals("FEAR_COMBAT_POINTS"))
            GameObjects.FEAR_COMBAT_POINTS = data[0];
        else
        if(name.equals("MORALE_SB_HP_POINTS"))
            GameObjects.MORALE_SB_HP_POINTS = data[0];
        else
        if(name.equals("MORALE_SB_COMBAT_POINTS"))
            GameObjects.MORALE_SB_COMBAT_POINTS = data[0];
        else
        if(name.equals("MISSION_IQ_PROGRESS"))
            GameObjects.MISSION_IQ_PROGRESS = data[0];
        else
        if(name.equals("MISSION_MORALE_PROGRESS"))
            GameObjects.MISSION_MORALE_PROGRESS = data[0];
        else
        if(name.equals("MISSION_CHARISMA_PROGRESS"))
            GameObjects.MISSION_CHARISMA_PROGRESS = data[0];
        else
            System.out.println((new StringBuffer()).append("!!! Array unknown: ").append(name).toString());
        // Writes the same layout that loadPatchFromRS reads. The column count comes from row 0,
        // which fits the rectangular arrays that readInPatch builds.
        if(writeToRMS)
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            int row = data.length;
            int col = data[0].length;
            try
            {
                dout.writeShort(row);
                dout.writeShort(col);
                for(int i = 0; i < row; i++)
                {
                    for(int j = 0; j < col; j++)
                        dout.writeInt(data[i][j]);

                }

                dout.writeUTF(name);
                dout.flush();
                addRecord(bout);
                System.out.println((new StringBuffer()).append("Array added ").append(name).toString());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the first mode no query string is added; in patch mode it is ?id= followed by patch_id.
     */
    public void run()
    {
        String param;
        switch(mode)
        {
        case MOD_GET_PATCH:
            param = (new StringBuffer()).append("?id=").append(patch_id).toString();
            break;
        default:
            param = "";
            break;
        }
        HttpConnection conn = null;
        DataInputStream din = null;
        int err_code = 0;
        try
        {
            conn = (HttpConnection)Connector.open((new StringBuffer()).append("http://play.example/warlords_balancer/patch.php").append(param).toString());
            conn.setRequestMethod("GET");
            // Only a 200 response is read. Any other code sets err_code to 1.
            if(conn.getResponseCode() == 200)
            {
                din = ((InputConnection)conn).openDataInputStream();
                switch(mode)
                {
                case MOD_GET_LAST_PATCH_ID:
                    System.out.println("Getting last patch ID");
                    // In the first mode the response is an int id followed by a UTF name.
                    patch_id = din.readInt();
                    patch_name = din.readUTF();
                    System.out.println((new StringBuffer()).append("Patch name: ").append(patch_name).append(", it's id: ").append(patch_id).toString());
                    break;
                case MOD_GET_PATCH:
                    readInPatch(din, true);
                    break;
                default:
                    break;
                }
            } else
            {
                err_code = 1;
                // Patch-mode failures report progress here because communicationOver ignores that
                // mode.
                if(mode == MOD_GET_PATCH)
                    loadClass.loadProgress(1, 1);
            }
        }
        catch(Exception e)
        {
            err_code = 1;
            // Closes a store that readInPatch may have opened before the failure.
            closeRecordStore();
            if(mode == MOD_GET_PATCH)
                loadClass.loadProgress(1, 1);
        }
        finally
        {
            // The stream and connection are closed before communicationOver, so the next request
            // starts only after this one is released.
            try
            {
                if(din != null)
                    din.close();
                if(conn != null)
                    conn.close();
            }
            catch(Exception e) { }
        }
        // Runs on this worker thread, with err_code 0 after a successful response.
        communicationOver(mode, err_code);
    }

    /**
     * Reads the same per-array layout as the stored records, preceded by a short array count. With
     * writeToRms set, it first opens the store and writes the count record, then stores each array
     * as it is parsed.
     */
    public void readInPatch(DataInputStream din, boolean writeToRms)
        throws IOException
    {
        System.out.println((new StringBuffer()).append("Start to get patch by id: ").append(patch_id).toString());
        int n = din.readShort();
        System.out.println((new StringBuffer()).append("Number of arrays in tha patch: ").append(n).toString());
        if(writeToRms)
            initRecordStore(n);
        int i = 0;
        // These loops work like nested for loops over the count, the rows and the columns, reading
        // ints row by row.
        do
        {
            if(i >= n)
                break;
            int row = din.readShort();
            int col = din.readShort();
            int array[][] = new int[row][col];
            int j = 0;
            do
            {
                if(j >= row)
                    break;
                int k = 0;
                do
                {
                    if(k >= col)
                        break;
                    array[j][k] = din.readInt();
                    k++;
                } while(true);
                j++;
            } while(true);
            String aname = din.readUTF();
            PatchArrayReadIn(aname, array, writeToRms);
            System.out.println((new StringBuffer()).append("Array red in: ").append(aname).toString());
            // For example, with n = 5 the calls go from (4, 0) to (4, 4), so the last array
            // reports its index equal to the total.
            if(loadClass != null)
                loadClass.loadProgress(n - 1, i);
            i++;
        } while(true);
        System.out.println((new StringBuffer()).append("Debug value patch").append(GameObjects.BUILDINGS_PRICES[0][0]).toString());
        // Closed after the last array even when writeToRms is false, and in that case
        // closeRecordStore ignores the failure.
        closeRecordStore();
    }
}
