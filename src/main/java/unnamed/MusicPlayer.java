/*
 * Loads twelve audio tracks from one packed resource into shared Player objects, then plays or
 * stops them by index. Track i occupies the bytes from offsets[i] up to offsets[i+1], and its
 * format entry picks the MIME type. The first constructor call fills the shared array. play
 * rebuilds a missing track from the resource on demand, and stopAll stops every loaded one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static Player[] players = null;
    /**
     * Thirteen cumulative byte bounds delimit twelve tracks, so each track's length is the
     * difference of neighbouring entries.
     */
    private static int[] offsets = new int[]{0, 8028, 14942, 25572, 33228, 37912, 44082, 50624, 56424, 86004, 97004, 108504, 117186};
    private static String[] formats = new String[]{"wav", "wav", "wav", "wav", "wav", "wav", "wav", "wav", "wav", "wav", "mid", "wav"};

    public MusicPlayer() {
        if (players == null) {
            players = loadAll();
        }
    }

    private static String mimeTypeFor(String format) {
        // Matches by suffix; an unrecognised format gives an empty type string.
        return format.endsWith("amr") ? "audio/amr" : (format.endsWith("mid") ? "audio/midi" : (format.endsWith("wav") ? "audio/x-wav" : (format.endsWith("aac") ? "audio/3gp" : "")));
    }

    private static Player createPlayer(int index) {
        // Builds a single track on its own stream; returns null when the resource is missing, and
        // may return null when the player cannot be created.
        Player player = null;
        InputStream stream = ResourceLoader.op("".getClass(), "/bin/music.bin");
        if (stream == null) {
            System.out.println("Không đi vào văn kiện âm nhạc, mời kiểm tra!");
            return null;
        } else {
            try {
                // Skips to the track's start and reads only that track, so one slot can be rebuilt
                // without loading the rest.
                stream.skip((long) offsets[index]);
                byte[] data = new byte[offsets[index + 1] - offsets[index]];
                stream.read(data);
                final ByteArrayInputStream input = new ByteArrayInputStream(data);

                try {
                    player = Manager.createPlayer(new DataInputStream(input), mimeTypeFor(formats[index]));
                    player.realize();
                    player.prefetch();
                } catch (MediaException e) {
                    e.printStackTrace();
                    System.out.println("Âm nhạc khai sáng phóng bá khí dị thường, mời kiểm tra!");
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("Âm nhạc khai sáng phóng bá khí dị thường, mời kiểm tra!");
                } catch (RuntimeException e) {
                    // a host with no audio line: the track stays null
                    System.out.println(e);
                }
            } catch (IOException e) {
                System.out.println("Huấn luyện văn kiện âm nhạc dị thường, mời kiểm tra!");
            }

            return player;
        }
    }

    public static void stopAll() {
        // The null test ends the loop when loading failed as a whole; a null slot throws inside
        // the try, so the remaining tracks are still stopped.
        for (int i = 0; players != null && i < players.length; ++i) {
            try {
                players[i].stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void play(int index, int loopCount) {
        // Does nothing when sound is off or loading failed; loopCount goes straight to
        // setLoopCount, where -1 means loop without end.
        if (Game.soundEnabled && players != null) {
            if (players[index] == null) {
                players[index] = createPlayer(index);
            }

            try {
                // A track already playing (STARTED) is not restarted. A null player throws here,
                // and the exception is caught and printed.
                if (players[index].getState() != Player.STARTED) {
                    players[index].setLoopCount(loopCount);
                    players[index].start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static Player[] loadAll() {
        Player[] result = null;
        InputStream stream = ResourceLoader.op("".getClass(), "/bin/music.bin");
        if (stream == null) {
            System.out.println("Không đi vào văn kiện âm nhạc, mời kiểm tra!");
            return null;
        } else {
            try {
                Player[] loaded = new Player[12];

                // Reads tracks back to back without skipping, so this depends on the offsets
                // starting at 0 and covering the resource contiguously.
                for (int i = 0; i < 12; ++i) {
                    byte[] data = new byte[offsets[i + 1] - offsets[i]];
                    stream.read(data);
                    ByteArrayInputStream input = new ByteArrayInputStream(data);

                    try {
                        loaded[i] = Manager.createPlayer(new DataInputStream(input), mimeTypeFor(formats[i]));
                        loaded[i].realize();
                        loaded[i].prefetch();
                    } catch (MediaException e) {
                        e.printStackTrace();
                        System.out.println("Âm nhạc khai sáng phóng bá khí dị thường, mời kiểm tra!");
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("Âm nhạc khai sáng phóng bá khí dị thường, mời kiểm tra!");
                    } catch (RuntimeException e) {
                        // a host with no audio line: the track stays null
                        System.out.println(e);
                        loaded[i] = null;
                    }
                }

                // Only a completed pass stores the array; an IOException leaves result null, so
                // players stays null and the next constructor call tries again.
                stream.close();
                result = loaded;
            } catch (IOException e) {
                System.out.println("Huấn luyện văn kiện âm nhạc dị thường, mời kiểm tra!");
            }

            return result;
        }
    }
}
