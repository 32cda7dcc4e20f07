package unnamed;

/**
 * Takes the game's news (0 frame time, 1 combo level, 2 gold, 8 level, 9 a hint) and the hints
 * about an entity (12-14), and passes on what the screen shows.
 */
public final class Notifier
{
    public static int playTime;
    public static int comboLevel;

    public static void post(byte kind, int value)
    {
        switch (kind)
        {
            case 0:
                playTime += value;
                break;
            case 1:
                // A higher combo level shows its number.
                if (value > comboLevel)
                {
                    Player2.showScore = true;
                }
                comboLevel = value;
                break;
            case 8:
                // Posted at level 60 and above while hint 23 is unseen.
                show((byte) 23, "Chúc mừng đạt cấp " + value + "!");
                break;
            default:
                if (kind == 9)
                {
                    show((byte) 17, "Võ tướng " + Config.heroInfo[6][0] + " đã sẵn sàng!");
                }
                break;
        }
    }

    /**
     * Hints 12-14 tell that hero 1, 8 or 9 is activated, above the entity.
     */
    public static void postFor(GameEntity entity, byte hint)
    {
        String text = "Đã kích hoạt võ tướng " + Config.heroInfo[hint == 12 ? 1 : hint - 5][0];
        Game.hintsShown[SaveData.slot - 1][hint] = true;
        Game.floatingTexts.addElement(new FloatingText(13, text, entity.attrs[8], entity.attrs[9]));
    }

    /**
     * Shows a hint once per slot: its flag in Game.hintsShown is set.
     */
    private static void show(byte hint, String text)
    {
        Game.hintsShown[SaveData.slot - 1][hint] = true;
        Game.messageText = text;
        Game.messagePending = true;
    }
}
