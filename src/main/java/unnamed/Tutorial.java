/*
 * Runs a key-entry tutorial. begin copies step data into a new entity's attrs from index 15,
 * resetState unpacks it into per-step triples and creates effects, and enter makes that entity the
 * shared instance and builds the key sequence for step 0. handleKey matches each key against the
 * current sequence, moving to the next step when the sequence is complete and marking the tutorial
 * finished after the last one. render draws the current hint as a blinking, possibly scrolling
 * banner or plays an effect, then shows the closing text or effect before reset clears the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tutorial extends GameEntity
{
   public static boolean initialized;
   public static Tutorial instance = new Tutorial();
   /**
    * Banner text color; render swaps it between this value and -1 on every seventh call.
    */
   private static int blinkColor = 0x002FF6EF;
   private static int blinkTimer = 0;
   /**
    * scrolling and scrollOffset are static, so every Tutorial shares one scroll position, which
    * carries over between steps.
    */
   private static boolean scrolling = false;
   private static int scrollOffset = 0;
   private boolean finished;
   private boolean stopOnError;
   
   private short[] steps;
   private short stepCount;
   private short textId;
   /**
    * Number of steps that have an effect; after resetState it is also the slot that holds the
    * closing effect.
    */
   private byte effectIndex;
   private Effect[] effects;
   private int[] keySequence;
   private int keyIndex;
   /**
    * In timed mode it counts render frames after finishing; in untimed mode it counts key presses.
    */
   private int waitCounter;
   public boolean timed;
   private int stepIndex = 0;
   /**
    * The tutorial's texts, which begin puts in Game.texts: per step the hint and its key
    * sequence, then the closing text.
    */
   static final String[] TEXTS =
         {
            "Nhấn 5 để tấn công", "5",
            "Nhấn 4 rồi 6 để di chuyển", "46",
            "Nhấn 1 để dùng kỹ năng", "1",
            "Nhấn 3 để dùng kỹ năng khác", "3",
            "Hoàn thành hướng dẫn!"
         };
   /**
    * The tutorial's data, from attrs[15]: timed, stop-on-error, step count, closing text, then per
    * step hint text, key sequence text and effect (0 none).
    */
   static final short[] STEPS = {1, 0, 4, 8, 0, 1, 0, 2, 3, 0, 4, 5, 0, 6, 7, 0};
   
   /**
    * Starts a tutorial: a new entity holding data (laid out like STEPS) becomes the instance and
    * Game.texts the texts that data names.
    */
   public static void begin(short[] data, String[] texts)
   {
      // Texts are set first because enter calls buildKeySequence, which reads Game.texts.
      Game.texts = texts;
      Tutorial tutorial = new Tutorial();
      // The first 15 attrs stay zero; data starts at index 15, where resetState reads the timed
      // flag.
      tutorial.attrs = new short[15 + data.length];
      System.arraycopy(data, 0, tutorial.attrs, 15, data.length);
      // Must run before enter, because buildKeySequence needs steps.
      tutorial.resetState();
      tutorial.setFlag(8);
      // Cleared so that enter builds the first key sequence for this new tutorial even after an
      // earlier one ran.
      initialized = false;
      tutorial.enter(tutorial);
   }
   
   private void reset()
   {
      initialized = false;
      stepIndex = 0;
      finished = false;
      waitCounter = 0;
      setFlag(8192);
      clearFlag(8);
      if (effects != null)
      {
         for (int i = effects.length; --i > 0;)
            if (effects[i] != null)
               effects[i] = null;
      }
      effects = null;
   }
   
   /**
    * Puts a new Effect into the first empty slot and returns its index, or -1 when every slot is
    * full. Only effectId, level, x, y and color reach the Effect; the other arguments are replaced
    * by fixed values.
    */
   private int addEffect(short effectId, short level, int x, int y, 
         int baseX, int baseY, boolean flipX, byte color,
         int lifetime)
   {   
      for (int i = 0; i < effects.length; i++)
      {
         if (effects[i] == null)
         {
            effects[i] = new Effect(effectId, level, x, y, 0, 0, false, color, 100);
            return i;
         }
      }
      return -1;
   }
   
   /**
    * Turns the current step's key text into character codes, with 'a' and 'b' becoming 6 and 7.
    * For the text "46" the result is {52, 54}.
    */
   private void buildKeySequence()
   {
      int[] keys = new int[Game.texts[steps[stepIndex * 3 + 1]].length()];
      for (int i = 0; i < keys.length; i++)
      {
         keys[i] = Game.texts[steps[stepIndex * 3 + 1]].charAt(i);
         if (keys[i] == 'a')
            keys[i] = 6;
         if (keys[i] == 'b')
            keys[i] = 7;
      }
      keySequence = keys;
   }
   
   @Override
   public final void resetState()
   {
      stopOnError = (attrs[16] == 1);
      timed = (attrs[15] == 1);
      stepCount = attrs[17];
      // One slot per step effect plus one for the closing effect; with STEPS the four steps give 5
      // slots.
      effects = new Effect[stepCount + 1];
      textId = attrs[18];
      steps = new short[stepCount * 3];
      for (int i = 0; i < stepCount; i++)
      {
         steps[i * 3 + 0] = attrs[i * 3 + 19]; // hint text
         steps[i * 3 + 1] = attrs[i * 3 + 20]; // key sequence text
         steps[i * 3 + 2] = attrs[i * 3 + 21]; // effect
         if (steps[i * 3 + 2] > 0)
         {
            addEffect(Game.effectSheet, steps[i * 3 + 2], 0, 0, 0, 0, false, (byte) -1, 100);
            effectIndex++;
         }
      }
      // The closing effect lands in the next free slot, which is slot effectIndex, because step
      // effects fill the slots from 0 in order.
      addEffect(Game.effectSheet, (short) 75, 160, 120, 0, 0, false, (byte) 1, 100);
   }
   
   public final void render(Graphics g)
   {
      if (timed)
      {
         final int y = (Game.state == 17) ? 0 : 160;
         // Post-increment means the color flips on the seventh call, when the timer reads 6, and
         // the timer then restarts at 0.
         if (blinkTimer++ > 5)
         {
            blinkTimer = 0;
            blinkColor = (blinkColor == 0x002FF6EF) ? -1 : 0x002FF6EF;
         } 
         MathUtil.fillRect(g, 0, y, 320, 22, 0xAC000000);
         StringBuffer buffer = new StringBuffer();
         final String text;
         int x = 160;
         if (finished)
         {
            // The closing text stays for 10 frames; the 11th call resets and draws nothing.
            if (++waitCounter > 10)
            {
               reset();
               return;
            } 
            buffer.append(Game.texts[textId]);
            text = buffer.toString();
         } 
         else
         {
            buffer.append(Game.texts[steps[stepIndex * 3]]); // hint text of the current step
            String current = buffer.toString();
            scrolling = false;
            // Width is estimated at 14 pixels per character, so a hint of 23 or more characters
            // (23 * 14 = 322 > 315) scrolls.
            if ((current.length() * 14) > 315)
               scrolling = true;
            if (scrolling)
               scrollOffset++;
            // The offset rises to 321, then jumps to -320, so the text moves left off the screen
            // and comes back in from the right.
            if (scrollOffset > 320)
               scrollOffset = -320;
            text = buffer.toString();
            if (scrolling)
               x = 160 - scrollOffset;
         } 
         TextPainter.drawString(g, text, x, y + 5, 17, blinkColor);
      }
      else if (finished)
      {
         // In untimed mode the closing effect plays at the screen centre until it reports
         // finished; if there is no effect, the tutorial resets at once.
         if (effects[effectIndex] != null)
         {
            effects[effectIndex].render(g, 160, 120, 100);
            if (effects[effectIndex].isFinished())
               reset();
         } 
         else
            reset();
      } 
      else
      {
         if (effects[stepIndex] != null)
         {
            effects[stepIndex].render(g, 160, 70, 100);
         } 
      } 
   }

   @Override
   public final void clear()
   {
   }

   @Override
   public final boolean updateFrame()
   {
      return false;
   }

   /**
    * entity must be a Tutorial, or the cast throws.
    */
   public final void enter(GameEntity entity)
   {
      instance = (Tutorial) entity;
      // The sequence is built here only once per begin; later steps get theirs from handleKey.
      if (!initialized)
      {
         initialized = true;
         buildKeySequence();
      }
   }

   @Override
   public final byte[][] getCollisionMap()
   {
      return null;
   }
   
   /**
    * Returns false only for a wrong key when stop-on-error is set. Otherwise a wrong key is
    * ignored without losing progress, and once the tutorial is finished every key is accepted.
    */
   final boolean handleKey(int key)
   {   
      if (!finished)
      {
         // Values 1 to 5 become the characters '2', '8', '4', '6' and '5' so they can match a key
         // text. Other values pass through both switches, which is how a raw 6 or 7 matches a
         // sequence letter 'a' or 'b'.
         switch (key)
         {
            case 1:
               key = '2';
               break;
            case 2:
               key = '8';
               break;
            case 3:
               key = '4';
               break;
            case 4:
               key = '6';
               break;
            case 5:
               key = '5';
               break;
         }
         if (!timed)
         {
            if (++waitCounter >= 6) // restart key entry every sixth key press
            {
               waitCounter = 0;
               keyIndex = 0;
            } 
         }
         // Letter keys map to digit characters, for example 'g' to '5', so a keyboard can type the
         // same sequences.
         switch (key)
         {
            case 'r':
               key = '1';
               break;
            case 'f':
               key = '4';
               break;
            case 't':
               key = '2';
               break;
            case 'g':
               key = '5';
               break;
            case 'h':
               key = '6';
               break;
            case 'y':
               key = '3';
               break;
            case 'v':
               key = '7';
               break;
            case 'b':
               key = '8';
               break;
            case 'n':
               key = '9';
               break;
            case 'm':
               key = '0';
               break;
         }
         // Example for "46": value 3 becomes '4' and matches, then value 4 becomes '6' and
         // completes the sequence. That moves to the next step and builds its keys, or sets
         // finished after the last step.
         if (key == keySequence[keyIndex])
         {
            ++keyIndex;
            if (keyIndex == keySequence.length)
            {
               keyIndex = 0;
               ++stepIndex;
               if (stepIndex >= stepCount)
               {
                  finished = true;
               }
               else
                  buildKeySequence();
            }
         }
         else if (stopOnError)
            return false;
      }
      return true;
   }
}
