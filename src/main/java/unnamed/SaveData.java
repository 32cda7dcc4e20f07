package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Saved games in record stores. checkSlot(store, record) loads one record into the statics below
 * and says whether it exists; save(store, record) writes it from them. The stores:
 * groupKey, record slot: the slot's hero unlocks;
 * "RMS_SJL_ROL_SG", record slot: the slot's play time, unlocked flag, hints shown and titles;
 * mainGroup, record hero (1..heroes): that hero's save in each slot (dataEntries[slot - 1]);
 * altGroup, record PlayerStats.slotCode: the slot's stage progress (Game.levelsBackup, ...).
 * An instance is one hero's save in one slot.
 */
public final class SaveData
{
    public static final int SLOTS = 3;
    public static final String groupKey = "RMS_SJL_GRP";
    public static final String mainGroup = "RMS_SJL_ROL";
    public static final String altGroup = "RMS_SJL_ALT";
    public static final String roleStore = "RMS_SJL_ROL_SG";
    /** The store that Player2 saves into as it levels up: the slot's unlocks. */
    public static String profile = groupKey;
    public static boolean dataReady;
    /** The save slot in use, from 1. */
    public static int slot = 1;
    public static boolean[] heroUnlocks = new boolean[Config.heroSlots.length];
    public static boolean[] unlockedHeroes = new boolean[Config.heroSlots.length];
    public static int[] playTime = new int[SLOTS];
    public static SaveData[] dataEntries = new SaveData[SLOTS];

    public boolean present;
    /** [0] level, [1] progress toward the next level. */
    public short[] ranks = new short[2];
    public int gold;
    public int kills;
    /** Skill points (Player2.stats[11]), skills, inventory and gear; none in a slot with no save. */
    public short points;
    public Skill[] skills = new Skill[0];
    public Hashtable inventory = new Hashtable();
    public Hashtable gear = new Hashtable();

    static
    {
        for (int i = 0; i < SLOTS; ++i)
        {
            dataEntries[i] = new SaveData();
        }
    }

    private static byte[] read(String store, int record)
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(store, false);

            if (record < 1 || record >= rs.getNextRecordID())
            {
                return null;
            }

            byte[] data = rs.getRecord(record);
            return data != null && data.length > 0 ? data : null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            close(rs);
        }
    }

    private static void close(RecordStore rs)
    {
        try
        {
            if (rs != null)
            {
                rs.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Loads a hero's record (its entry in every slot); true when the current slot has one.
     */
    private static boolean readEntries(int record)
    {
        byte[] data = read(mainGroup, record);

        try
        {
            DataInputStream in = data == null ? null : new DataInputStream(new ByteArrayInputStream(data));

            for (int i = 0; i < SLOTS; ++i)
            {
                SaveData entry = dataEntries[i] = new SaveData();
                entry.present = in != null && in.readBoolean();

                if (in != null)
                {
                    entry.ranks[0] = in.readShort();
                    entry.ranks[1] = in.readShort();
                    entry.gold = in.readInt();
                    entry.kills = in.readInt();
                }
            }

            // then each slot's skill points, skills and items
            for (int i = 0; in != null && i < SLOTS; ++i)
            {
                SaveData entry = dataEntries[i];
                entry.points = in.readShort();
                entry.skills = new Skill[in.readByte()];

                for (int k = 0; k < entry.skills.length; ++k)
                {
                    entry.skills[k] = new Skill(in.readShort(), k);
                    entry.skills[k].level = in.readShort();
                    entry.skills[k].setActive(in.readBoolean());
                    entry.skills[k].setPointsSpent(in.readShort());
                }

                entry.inventory = readItems(in);
                entry.gear = readItems(in);
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return dataEntries[slot - 1].present;
    }

    /**
     * Loads the record into the statics and returns whether it exists. For mainGroup it returns
     * whether the hero has a save in the current slot.
     */
    public static boolean checkSlot(String store, int record)
    {
        if (store.equals(mainGroup))
        {
            boolean present = readEntries(record);
            Game.killCount = present ? dataEntries[slot - 1].kills : 0;
            return present;
        }

        byte[] data = read(store, record);

        if (data == null)
        {
            return false;
        }

        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

            if (store.equals(groupKey))
            {
                for (int i = 0; i < heroUnlocks.length; ++i)
                {
                    heroUnlocks[i] = in.readBoolean();
                }
            }
            else if (store.equals(roleStore))
            {
                playTime[slot - 1] = in.readInt();
                Game.unlocked[slot - 1] = in.readBoolean();

                for (int i = 0; i < Game.hintsShown[slot - 1].length; ++i)
                {
                    Game.hintsShown[slot - 1][i] = in.readBoolean();
                }

                for (int i = 0; i < Achievements.achieved.length; ++i)
                {
                    Achievements.achieved[i] = in.readBoolean();
                }
            }
            else if (store.equals(altGroup))
            {
                for (int i = 0; i < Game.levelsBackup.length; ++i)
                {
                    Game.levelsBackup[i] = in.readShort();
                    Game.flagsBackup[i] = in.readBoolean();
                    Game.countsBackup[i] = in.readShort();
                }
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Writes the record from the statics; for mainGroup, the current slot's entry of that hero
     * from Game.player, keeping the other slots' entries.
     */
    public static void save(String store, int record)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            if (store.equals(groupKey))
            {
                for (int i = 0; i < heroUnlocks.length; ++i)
                {
                    out.writeBoolean(heroUnlocks[i]);
                }
            }
            else if (store.equals(roleStore))
            {
                out.writeInt(playTime[slot - 1]);
                out.writeBoolean(Game.unlocked[slot - 1]);

                for (int i = 0; i < Game.hintsShown[slot - 1].length; ++i)
                {
                    out.writeBoolean(Game.hintsShown[slot - 1][i]);
                }

                for (int i = 0; i < Achievements.achieved.length; ++i)
                {
                    out.writeBoolean(Achievements.achieved[i]);
                }
            }
            else if (store.equals(mainGroup))
            {
                readEntries(record);
                SaveData entry = dataEntries[slot - 1];
                entry.present = true;
                entry.ranks[0] = Game.player.stats[0];
                entry.ranks[1] = (short) Game.player.progress;
                entry.gold = Game.gold;
                entry.kills = Game.killCount;
                entry.points = Game.player.stats[11];
                entry.skills = Game.player.skills;
                entry.inventory = Game.player.inventory;
                entry.gear = Game.player.equippedItems;
                writeEntries(out);
            }
            else if (store.equals(altGroup))
            {
                for (int i = 0; i < Game.levelsA.length; ++i)
                {
                    out.writeShort(Game.levelsA[i]);
                    out.writeBoolean(Game.flagsA[i]);
                    out.writeShort(Game.countsA[i]);
                }
            }

            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        write(store, record, bytes.toByteArray());
    }

    private static void writeEntries(DataOutputStream out) throws java.io.IOException
    {
        for (int i = 0; i < SLOTS; ++i)
        {
            SaveData entry = dataEntries[i];
            out.writeBoolean(entry.present);
            out.writeShort(entry.ranks[0]);
            out.writeShort(entry.ranks[1]);
            out.writeInt(entry.gold);
            out.writeInt(entry.kills);
        }

        for (int i = 0; i < SLOTS; ++i)
        {
            SaveData entry = dataEntries[i];
            out.writeShort(entry.points);
            out.writeByte(entry.skills.length);

            for (int k = 0; k < entry.skills.length; ++k)
            {
                out.writeShort(entry.skills[k].getSkillId());
                out.writeShort(entry.skills[k].level);
                out.writeBoolean(entry.skills[k].isUnlocked());
                out.writeShort(entry.skills[k].getPointsSpent());
            }

            writeItems(out, entry.inventory);
            writeItems(out, entry.gear);
        }
    }

    /** The count, then each ActionItem's data. */
    private static void writeItems(DataOutputStream out, Hashtable items) throws java.io.IOException
    {
        out.writeShort(items.size());

        for (Enumeration e = items.elements(); e.hasMoreElements();)
        {
            short[] data = ((ActionItem) e.nextElement()).data;

            for (int k = 0; k < data.length; ++k)
            {
                out.writeShort(data[k]);
            }
        }
    }

    /** The items keyed as Player2 keys them: by their id. */
    private static Hashtable readItems(DataInputStream in) throws java.io.IOException
    {
        Hashtable items = new Hashtable();

        for (int n = in.readShort(); n > 0; --n)
        {
            ActionItem item = new ActionItem();

            for (int k = 0; k < item.data.length; ++k)
            {
                item.data[k] = in.readShort();
            }

            items.put(String.valueOf(item.getId()), item);
        }

        return items;
    }

    /**
     * An empty record counts as missing.
     */
    private static void write(String store, int record, byte[] data)
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(store, true);

            // record ids are handed out in order: the ones below are added empty
            while (rs.getNextRecordID() <= record)
            {
                rs.addRecord(null, 0, 0);
            }

            rs.setRecord(record, data, 0, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            close(rs);
        }
    }

    /**
     * A new game in the slot: its unlocks, play time, hints, titles, hero saves and stage progress
     * are dropped.
     */
    public static void clearSlot(int code)
    {
        for (int i = 0; i < heroUnlocks.length; ++i)
        {
            heroUnlocks[i] = false;
        }

        write(groupKey, slot, new byte[0]);
        write(roleStore, slot, new byte[0]);
        write(altGroup, code, new byte[0]);
        playTime[slot - 1] = 0;
        Game.unlocked[slot - 1] = false;

        for (int i = 0; i < Game.hintsShown[slot - 1].length; ++i)
        {
            Game.hintsShown[slot - 1][i] = false;
        }

        for (int i = 0; i < Achievements.achieved.length; ++i)
        {
            Achievements.achieved[i] = false;
        }

        for (int h = 1; h <= Config.heroSlots.length; ++h)
        {
            if (readEntries(h))
            {
                dataEntries[slot - 1].present = false;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                try
                {
                    writeEntries(new DataOutputStream(bytes));
                }
                catch (java.io.IOException e)
                {
                }

                write(mainGroup, h, bytes.toByteArray());
            }
        }
    }
}
