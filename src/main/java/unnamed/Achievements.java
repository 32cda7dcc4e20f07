/*
 * Keeps a table of 23 achievements, each a text entry holding title, condition and reward, with a
 * parallel array of unlocked flags, and grants rewards when game counters cross thresholds.
 * checkGroup compares Game.killCount or one entry of Game.player.stats against up to three tiers
 * and calls unlock for each tier reached whose flag is still false; checkAll runs groups 3 to 8 in
 * turn. unlock announces the achievement, adds gold, Game.bonus or a pending stat bonus, sets the
 * flag, then recalculates player stats and posts the new gold total. describe, getCondition and
 * getReward split an entry's text at its separators for display.
 */
package unnamed;

public final class Achievements
{
   /**
    * Each entry is a title, a single '|', the condition text, then '||' and the reward text. The
    * title must hold no '|', because every lookup splits at the first one. The array index is the
    * achievement id used by achieved, checkGroup and unlock.
    */
   public static final String[] titles = 
         {
            "B\u00e1ch nh\u00e2n tr\u1ea3m|Gi\u1ebft \u0111\u1ecbch \u0111\u1ea1t t\u1edbi 100 ng\u01b0\u1eddi, ph\u1ea7n th\u01b0\u1edfng 2000 kim ti\u1ec1n, t\u00edch h\u1ee3p +5||2000 kim ti\u1ec1n, t\u00edch h\u1ee3p +5",
            "Thi\u00ean nh\u00e2n tr\u1ea3m|Gi\u1ebft \u0111\u1ecbch \u0111\u1ea1t t\u1edbi 1000 ng\u01b0\u1eddi, ph\u1ea7n th\u01b0\u1edfng 8000 kim ti\u1ec1n, t\u00edch h\u1ee3p +15||8000 kim ti\u1ec1n, t\u00edch h\u1ee3p +15",
            "V\u1ea1n nh\u00e2n tr\u1ea3m|Gi\u1ebft \u0111\u1ecbch \u0111\u1ea1t t\u1edbi 10000 ng\u01b0\u1eddi, ph\u1ea7n th\u01b0\u1edfng 20000 kim ti\u1ec1n, t\u00edch h\u1ee3p +250||20000 kim ti\u1ec1n, t\u00edch h\u1ee3p +250",
            "Danh th\u00f9y thanh s\u1eed|Ph\u00e1 \u0111\u1ea3o kh\u00f4ng b\u1ecb th\u01b0\u01a1ng, v\u01b0\u1ee3t qua b\u1ea5t k\u1ef3 c\u1eeda \u1ea3i n\u00e0o m\u00e0 kh\u00f4ng b\u1ecb th\u01b0\u01a1ng, l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 10 \u0111i\u1ec3m, t\u00edch h\u1ee3p +20||l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 10 \u0111i\u1ec3m, t\u00edch h\u1ee3p +20",
            "Ti\u00ean Phong \u0111\u1ea1i t\u01b0\u1edbng|Ph\u00e1 \u0111\u1ea3o nhanh ch\u00f3ng, v\u01b0\u1ee3t qua b\u1ea5t k\u1ef3 c\u1eeda \u1ea3i trong 30 gi\u00e2y, l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 5 \u0111i\u1ec3m, t\u00edch h\u1ee3p +30||l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 5 \u0111i\u1ec3m, t\u00edch h\u1ee3p +30",
            "Qu\u00e2n T\u01b0 M\u00e3|T\u1ef7 s\u1ed1 b\u1ea1o k\u00edch \u0111\u1ea1t t\u1edbi 30%, l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 10 \u0111i\u1ec3m, t\u00edch h\u1ee3p +40||l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 10 \u0111i\u1ec3m, t\u00edch h\u1ee3p +40",
            "Gi\u00e1o \u00day|\u0110i\u1ec3m ph\u00f2ng ng\u1ef1 \u0111\u1ea1t t\u1edbi 250, l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 10 \u0111i\u1ec3m, t\u00edch h\u1ee3p +20||l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 10 \u0111i\u1ec3m, t\u00edch h\u1ee3p +20",
            "T\u00e1n K\u1ef5 th\u01b0\u1eddng th\u1ecb|L\u1ef1c c\u00f4ng k\u00edch \u0111\u1ea1t t\u1edbi 300, ph\u1ea7n th\u01b0\u1edfng 4000 kim ti\u1ec1n, t\u00edch h\u1ee3p +20||4000 kim ti\u1ec1n, t\u00edch h\u1ee3p +20",
            "\u0110\u00e3ng Kh\u1ea5u t\u01b0\u1edbng qu\u00e2n|Sinh m\u1ea1ng t\u1ed1i \u0111a \u0111\u1ea1t t\u1edbi 1300, th\u1ec3 l\u1ef1c t\u1ed1i \u0111a t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +20||th\u1ec3 l\u1ef1c t\u1ed1i \u0111a t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +20",
            "Ho\u00e0nh Giang t\u01b0\u1edbng qu\u00e2n|Th\u1ec3 l\u1ef1c t\u1ed1i \u0111a \u0111\u1ea1t t\u1edbi 1000, sinh m\u1ea1ng t\u1ed1i \u0111a t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +25||sinh m\u1ea1ng t\u1ed1i \u0111a t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +25",
            "Chinh B\u00ecnh t\u01b0\u1edbng qu\u00e2n|C\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 30 c\u1ea5p, ph\u1ea7n th\u01b0\u1edfng 3000 kim ti\u1ec1n, t\u00edch h\u1ee3p +15||3000 kim ti\u1ec1n, t\u00edch h\u1ee3p +15",
            "\u0110\u00f4 H\u1ed9 t\u01b0\u1edbng qu\u00e2n|T\u1ef7 s\u1ed1 b\u1ea1o k\u00edch \u0111\u1ea1t t\u1edbi 60%, l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 20 \u0111i\u1ec3m, t\u00edch h\u1ee3p +70||l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng l\u1ef1c 20 \u0111i\u1ec3m, t\u00edch h\u1ee3p +70",
            "Tr\u1ea5n An t\u01b0\u1edbng qu\u00e2n|\u0110i\u1ec3m ph\u00f2ng ng\u1ef1 \u0111\u1ea1t t\u1edbi 500, l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 20 \u0111i\u1ec3m, t\u00edch h\u1ee3p +60||l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 20 \u0111i\u1ec3m, t\u00edch h\u1ee3p +60",
            "B\u00ecnh \u0110\u00f4ng t\u01b0\u1edbng qu\u00e2n|L\u1ef1c c\u00f4ng k\u00edch \u0111\u1ea1t t\u1edbi 900, ph\u1ea7n th\u01b0\u1edfng 8000 kim ti\u1ec1n, t\u00edch h\u1ee3p +60||8000 kim ti\u1ec1n, t\u00edch h\u1ee3p +60",
            "V\u1ec7 t\u01b0\u1edbng qu\u00e2n|Sinh m\u1ea1ng t\u1ed1i \u0111a \u0111\u1ea1t t\u1edbi 3000, th\u1ec3 l\u1ef1c t\u1ed1i \u0111a t\u0103ng 150 \u0111i\u1ec3m, t\u00edch h\u1ee3p +50||th\u1ec3 l\u1ef1c t\u1ed1i \u0111a t\u0103ng 150 \u0111i\u1ec3m, t\u00edch h\u1ee3p +50",
            "Trung Lang t\u01b0\u1edbng|Th\u1ec3 l\u1ef1c t\u1ed1i \u0111a \u0111\u1ea1t t\u1edbi 1500, sinh m\u1ea1ng t\u1ed1i \u0111a t\u0103ng 150 \u0111i\u1ec3m, t\u00edch h\u1ee3p +50||sinh m\u1ea1ng t\u1ed1i \u0111a t\u0103ng 150 \u0111i\u1ec3m, t\u00edch h\u1ee3p +50",
            "Phi\u00eau K\u1ef5 t\u01b0\u1edbng qu\u00e2n|C\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 60 c\u1ea5p, ph\u1ea7n th\u01b0\u1edfng 5000 kim ti\u1ec1n, t\u00edch h\u1ee3p +40||5000 kim ti\u1ec1n, t\u00edch h\u1ee3p +40",
            "Xa K\u1ef5 t\u01b0\u1edbng qu\u00e2n|T\u1ef7 s\u1ed1 b\u1ea1o k\u00edch \u0111\u1ea1t t\u1edbi 90%, l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +90||l\u1ef1c ph\u00f2ng ng\u1ef1 gia t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +90",
            "Trung H\u1ed9 t\u01b0\u1edbng qu\u00e2n|\u0110i\u1ec3m ph\u00f2ng ng\u1ef1 \u0111\u1ea1t t\u1edbi 1200, l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +80||l\u1ef1c c\u00f4ng k\u00edch gia t\u0103ng 50 \u0111i\u1ec3m, t\u00edch h\u1ee3p +80",
            "Ph\u1ee5 Qu\u1ed1c t\u01b0\u1edbng qu\u00e2n|L\u1ef1c c\u00f4ng k\u00edch \u0111\u1ea1t t\u1edbi 1500, ph\u1ea7n th\u01b0\u1edfng 10000 kim ti\u1ec1n, t\u00edch h\u1ee3p +80||10000 kim ti\u1ec1n, t\u00edch h\u1ee3p +80",
            "Tam qu\u1ed1c v\u00f4 song|Sinh m\u1ea1ng t\u1ed1i \u0111a \u0111\u1ea1t t\u1edbi 5500, th\u1ec3 l\u1ef1c t\u1ed1i \u0111a t\u0103ng 250 \u0111i\u1ec3m, t\u00edch h\u1ee3p +100||th\u1ec3 l\u1ef1c t\u1ed1i \u0111a t\u0103ng 250 \u0111i\u1ec3m, t\u00edch h\u1ee3p +100",
            "Thi\u00ean h\u1ea1 v\u00f4 song|Th\u1ec3 l\u1ef1c t\u1ed1i \u0111a \u0111\u1ea1t t\u1edbi 3500, sinh m\u1ea1ng t\u1ed1i \u0111a t\u0103ng 250 \u0111i\u1ec3m, t\u00edch h\u1ee3p +100||sinh m\u1ea1ng t\u1ed1i \u0111a t\u0103ng 250 \u0111i\u1ec3m, t\u00edch h\u1ee3p +100",
            "Tam qu\u1ed1c qu\u00e2n ch\u1ee7|C\u1ea5p b\u1eadc \u0111\u1ea1t t\u1edbi 100 c\u1ea5p, ph\u1ea7n th\u01b0\u1edfng 50000 kim ti\u1ec1n, t\u00edch h\u1ee3p +500||50000 kim ti\u1ec1n, t\u00edch h\u1ee3p +500"
         };
   /**
    * Unlock flag per id, sized from titles so the two stay parallel; it starts all false and in
    * this code only unlock sets it.
    */
   public static boolean[] achieved = new boolean[titles.length];
   
   /**
    * The parameter achieved shadows the static array, so the array is reached as
    * Achievements.achieved. With true the result is a fixed prefix followed by the title; with
    * false it is the title followed by a done or not-done suffix chosen by that id's flag.
    */
   public static String describe(final byte id, boolean achieved)
   {
      // Index of the first '|', which ends the title; for an entry "A|B||C" it is 1, so
      // substring(0, 1) gives "A".
      final int separator = titles[id].indexOf("|");
      StringBuffer buffer = new StringBuffer();
      if (achieved)
      {
         buffer.append("Danh hi\u1ec7u \u0111\u1ea1t \u0111\u01b0\u1ee3c:");
         buffer.append(titles[id].substring(0, separator));
      } 
      else
      {
         buffer.append(titles[id].substring(0, separator));
         buffer.append((Achievements.achieved[id]) ? " (\u0110\u00e3 h.th\u00e0nh)" : " (Ch\u01b0a h.th\u00e0nh)");
      } 
      return buffer.toString();
   }
   
   public static void checkAll()
   {
      // Only groups 3 to 8, the stat-based ones, run here; groups 0 to 2 run only when checkGroup
      // is called with those numbers directly.
      for (byte i = 3; i < 9; i++)
         checkGroup(i);
   }
   
   /**
    * Each group checks its tiers from highest to lowest as independent ifs, so one call can unlock
    * several tiers at once. For example, if stats[8] is 65 and nothing in group 3 is flagged, id
    * 17 is skipped (65 < 90), then ids 11 and 5 both unlock. The flag test before each unlock is
    * what keeps a reward from being paid twice, because unlock does not test it. A group number
    * outside 0 to 8 does nothing.
    */
   public static void checkGroup(final byte group)
   {
      switch (group)
      {
         // A jump from 50 to 1500 kills between two calls skips id 2 and unlocks ids 1 and 0, in
         // that order.
         case 0:
            if (!Achievements.achieved[2] && Game.killCount >= 10000)
               unlock((byte) 2);
            if (!Achievements.achieved[1] && Game.killCount >= 1000)
               unlock((byte) 1);
            if (!Achievements.achieved[0] && Game.killCount >= 100)
               unlock((byte) 0);
            break;
         // Groups 1 and 2 test no counter: they unlock id 3 or 4 as soon as they are called, so
         // the caller decides when the condition holds.
         case 1:
            if (!Achievements.achieved[3])
               unlock((byte) 3);
            break;
         case 2:
            if (!Achievements.achieved[4])
               unlock((byte) 4);
            break;
         case 3:
            if (!Achievements.achieved[17] && Game.player.stats[8] >= 90)
               unlock((byte) 17);
            if (!Achievements.achieved[11] && Game.player.stats[8] >= 60)
               unlock((byte) 11);
            if (!Achievements.achieved[5] && Game.player.stats[8] >= 30)
               unlock((byte) 5);
            break;
         case 4:
            if (!Achievements.achieved[18] && Game.player.stats[7] >= 1200)
               unlock((byte) 18);
            if (!Achievements.achieved[12] && Game.player.stats[7] >= 500)
               unlock((byte) 12);
            if (!Achievements.achieved[6] && Game.player.stats[7] >= 250)
               unlock((byte) 6);
            break;
         case 5:
            if (!Achievements.achieved[19] && Game.player.stats[6] >= 1500)
               unlock((byte) 19);
            if (!Achievements.achieved[13] && Game.player.stats[6] >= 900)
               unlock((byte) 13);
            if (!Achievements.achieved[7] && Game.player.stats[6] >= 300)
               unlock((byte) 7);
            break;
         case 6:
            if (!Achievements.achieved[20] && Game.player.stats[3] >= 5500)
               unlock((byte) 20);
            if (!Achievements.achieved[14] && Game.player.stats[3] >= 3000)
               unlock((byte) 14);
            if (!Achievements.achieved[8] && Game.player.stats[3] >= 1300)
               unlock((byte) 8);
            break;
         case 7:
            if (!Achievements.achieved[21] && Game.player.stats[5] >= 3500)
               unlock((byte) 21);
            if (!Achievements.achieved[15] && Game.player.stats[5] >= 1500)
               unlock((byte) 15);
            if (!Achievements.achieved[9] && Game.player.stats[5] >= 1000)
               unlock((byte) 9);
            break;
         case 8:
            if (!Achievements.achieved[22] && Game.player.stats[0] >= 100)
               unlock((byte) 22);
            if (!Achievements.achieved[16] && Game.player.stats[0] >= 60)
               unlock((byte) 16);
            if (!Achievements.achieved[10] && Game.player.stats[0] >= 30)
               unlock((byte) 10);
            break;
      }
   }
   
   /**
    * Returns the text between the first '|' and the '||'; for "A|B||C" start is 2 and end is 3,
    * giving "B".
    */
   public static String getCondition(final byte id)
   {
      int start = titles[id].indexOf("|") + 1;
      int end = titles[id].indexOf("||");
      return titles[id].substring(start, end);
   }
   
   /**
    * Returns everything after the '||'; for "A|B||C" start is 3 + 2 = 5, giving "C".
    */
   public static String getReward(final byte id)
   {
      int start = titles[id].indexOf("||") + 2;
      int end = titles[id].length();
      return titles[id].substring(start, end);
   }
   
   /**
    * Grants the reward for id without checking whether it was already granted, so callers must
    * test achieved first, as checkGroup does. When the current entry of Game.nameList equals "QQ",
    * the whole call is skipped: no announcement, no reward and no flag.
    */
   private static void unlock(final byte id)
   {
      if (!Game.nameList[Game.nameIndex].equals("QQ"))
      {
         // The announcement goes out before the reward is applied.
         PlayerStats.announce(id);
         // Rewards are of two kinds: gold plus Game.bonus, or Game.bonus plus an increase to one
         // slot of Game.player.pendingStatBonus (index 1, 3, 4 or 5). Each case also sets its own
         // flag.
         switch (id)
         {
            case 0:
               Game.gold += 2000;
               Game.bonus += 5;
               achieved[0] = true;
               break;
            case 1:
               Game.gold += 8000;
               Game.bonus += 15;
               achieved[1] = true;
               break;
            case 2:
               Game.gold += 20000;
               Game.bonus += 250;
               achieved[2] = true;
               break;
            case 3:
               Game.player.pendingStatBonus[5] += 10;
               Game.bonus += 20;
               achieved[3] = true;
               break;
            case 4:
               Game.player.pendingStatBonus[4] += 5;
               Game.bonus += 30;
               achieved[4] = true;
               break;
            case 5:
               Game.player.pendingStatBonus[5] += 10;
               Game.bonus += 40;
               achieved[5] = true;
               break;
            case 6:
               Game.player.pendingStatBonus[4] += 10;
               Game.bonus += 20;
               achieved[6] = true;
               break;
            case 7:
               Game.gold += 4000;
               Game.bonus += 20;
               achieved[7] = true;
               break;
            case 8:
               Game.player.pendingStatBonus[3] += 50;
               Game.bonus += 20;
               achieved[8] = true;
               break;
            case 9:
               Game.player.pendingStatBonus[1] += 50;
               Game.bonus += 25;
               achieved[9] = true;
               break;
            case 10:
               Game.gold += 3000;
               Game.bonus += 15;
               achieved[10] = true;
               break;
            case 11:
               Game.player.pendingStatBonus[5] += 20;
               Game.bonus += 70;
               achieved[11] = true;
               break;
            case 12:
               Game.player.pendingStatBonus[4] += 20;
               Game.bonus += 60;
               achieved[12] = true;
               break;
            case 13:
               Game.gold += 8000;
               Game.bonus += 60;
               achieved[13] = true;
               break;
            case 14:
               Game.player.pendingStatBonus[3] += 150;
               Game.bonus += 50;
               achieved[14] = true;
               break;
            case 15:
               Game.player.pendingStatBonus[1] += 150;
               Game.bonus += 50;
               achieved[15] = true;
               break;
            case 16:
               Game.gold += 5000;
               Game.bonus += 40;
               achieved[16] = true;
               break;
            case 17:
               Game.player.pendingStatBonus[5] += 50;
               Game.bonus += 90;
               achieved[17] = true;
               break;
            case 18:
               Game.player.pendingStatBonus[4] += 50;
               Game.bonus += 80;
               achieved[18] = true;
               break;
            case 19:
               Game.gold += 10000;
               Game.bonus += 80;
               achieved[19] = true;
               break;
            case 20:
               Game.player.pendingStatBonus[3] += 250;
               Game.bonus += 100;
               achieved[20] = true;
               break;
            case 21:
               Game.player.pendingStatBonus[1] += 250;
               Game.bonus += 100;
               achieved[21] = true;
               break;
            case 22:
               Game.gold += 50000;
               Game.bonus += 500;
               achieved[22] = true;
               break;
         } 
         // Runs after every unlock, including the gold-only ones, and after any pending bonus has
         // been added.
         Game.player.recalcStats((byte) 1);
         // Posts the gold total that already includes this reward.
         Notifier.post((byte) 2, Game.gold);
      } 
   }
}
