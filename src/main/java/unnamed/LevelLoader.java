package unnamed;

import java.util.Vector;

/**
 * Reads a level file (text, one entry a line, numbers separated by spaces, '#' a comment):
 * "map W H" and then H lines "row" of W characters ('.' ground, ',' other ground, '#' wall that
 * blocks); "sprites ID..." the sprite sets play needs; "start X Y A23 A24 A25 A26 A27" the hero's
 * place and start values; "flag I V" a stage flag; "script K T H L..." the key script played
 * after the walk-in (KeyState.loadScript); "t GROUP ATTRS..." a template (Projectile or
 * Explosion, not shown); "s GROUP ATTRS..." an entity placed at the start, or in the round after
 * a "round" line.
 */
final class LevelLoader
{
    /**
     * Sets Game.tileMap, Game.stage, Game.spriteConfig and the script, places the start
     * entities, and returns the start row {x, y, a23..a27}.
     */
    static short[] load(String path)
    {
        String text = SpriteAnim.readText(path);
        short[] start = new short[7];
        Vector rounds = new Vector();
        Vector current = null;
        Vector rows = new Vector();
        TileMap map = null;
        int rowIndex = 0;
        String[] lines = text == null ? new String[0] : DataCodec.split(text, "\n");
        for (int l = 0; l < lines.length; l++)
        {
            String line = lines[l].trim();
            if (line.length() == 0 || line.charAt(0) == '#')
            {
                continue;
            }
            int space = line.indexOf(' ');
            String word = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            if (word.equals("map"))
            {
                short[] size = numbers(rest);
                map = new TileMap(size[0], size[1]);
            }
            else if (word.equals("row") && map != null)
            {
                for (int x = 0; x < map.width && x < rest.length(); x++)
                {
                    char c = rest.charAt(x);
                    map.setTile(0, x, rowIndex, c == '#' ? 1 : (c == ',' ? 2 : 0));
                    map.setTile(2, x, rowIndex, c == '#' ? 1 : 0);
                }
                rowIndex++;
            }
            else if (word.equals("sprites"))
            {
                Game.spriteConfig = numbers(rest);
            }
            else if (word.equals("start"))
            {
                start = numbers(rest);
            }
            else if (word.equals("flag"))
            {
                short[] flag = numbers(rest);
                Game.stage.flags[flag[0]] = flag[1];
            }
            else if (word.equals("script"))
            {
                Game.introScript = numbers(rest);
            }
            else if (word.equals("round"))
            {
                current = new Vector();
                rounds.addElement(current);
            }
            else if (word.equals("s") && current != null)
            {
                current.addElement(numbers(rest));
            }
            else if (word.equals("s") || word.equals("t"))
            {
                rows.addElement(word.equals("t") ? (Object) rest : numbers(rest));
            }
        }
        Game.tileMap = map;
        Game.stage.roundCount = rounds.size();
        Game.stage.waves = new short[rounds.size()][][];
        for (int r = 0; r < rounds.size(); r++)
        {
            Vector round = (Vector) rounds.elementAt(r);
            Game.stage.waves[r] = new short[round.size()][];
            round.copyInto(Game.stage.waves[r]);
        }
        // Slot 0 stays for the hero.
        Game.entities[0] = new Explosion();
        Game.entities[0].setFlag(8192);
        for (int i = 0; i < rows.size(); i++)
        {
            Object entry = rows.elementAt(i);
            if (entry instanceof String)
            {
                GameEntity template = Game.placeEntity(numbers((String) entry));
                if (template != null)
                {
                    template.clearFlag(16);
                    template.clearFlag(8);
                    if (template instanceof Projectile)
                    {
                        Projectile.templateId = template.attrs[1];
                    }
                    else if (template instanceof Explosion)
                    {
                        Projectile.explosionTemplateId = template.attrs[1];
                    }
                }
            }
            else
            {
                Game.placeEntity((short[]) entry);
            }
        }
        Game.entities[0] = null;
        return start;
    }

    static short[] numbers(String text)
    {
        String[] words = SpriteAnim.words(text);
        short[] out = new short[words.length];
        for (int k = 0; k < out.length; k++)
        {
            out[k] = (short) Integer.parseInt(words[k]);
        }
        return out;
    }
}
