/*
 * Drawing helpers for the channel screens: PNG loading from the jar, rectangle hit-testing,
 * wrapped text layout with inline control characters, and turning one HTML-style link into
 * marked-up text. Inside a string, \b toggles underline and newline breaks the line; in drawText,
 * tab and CR also toggle fixed colours. parseLink wraps the link label in \r\b...\b\r so drawText
 * shows it underlined and coloured. drawText keeps static scroll state for the last styled text it
 * saw, so it expects to be called once per frame for that text.
 */
package com.garsario.channel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DrawingUtil {
    /**
     * Scroll state shared across drawText calls: the time scrolling began, the current pixel
     * offset, and the text it applies to.
     */
    private static long scrollStartTime;
    private static int scrollOffset;
    private static String scrollText;
    // 绘制工具类：加载图片、解析链接
    // 加载单张图片
    static final Image loadImage(String imageName) {
        Image img = null;
        try {
            // Images come from the jar under /com/garsario/channel/bin/; any failure returns null.
            img = Image.createImage("/com/garsario/channel/bin/" + imageName + ".png");
        } catch (Exception e) {
        }
        return img;
    }

    // 判断点是否在矩形内
    static final boolean isPointInRect(int x, int y, short[] rect) {
        boolean inside = false;
        int rectWidth = (rect[2] - rect[0]);
        int rectHeight = (rect[3] - rect[1]);
        if ((rectWidth | rectHeight) >= 0) {
            int startX = rect[0];
            int startY = rect[1];
            if (x >= startX && y >= startY) {
                int endX = (rectWidth + startX);
                int endY = (rectHeight + startY);
                if ((endX < startX || endX > x) && (endY < startY || endY > y)) {
                    inside = true;
                }
            }
        }
        return inside;
    }

    // 文本换行计算（返回文本区域右边界和底部坐标）
    static int[] wrapText(Graphics g, String text, int startX, int startY,
                          int availableWidth, int maxY, int textColor) {
        if (text == null || text.equals("")) {
            throw new IllegalArgumentException();
        }
        int lineHeight = (g.getFont().getHeight() + 5);
        int lineCount = 0;
        int maxLineWidth = (startX + availableWidth);
        // A space breaks early: if its end would pass this threshold, the right edge minus the
        // width of a fixed sample string, it starts a new line.
        int wrapThreshold = (maxLineWidth - g.getFont().stringWidth(
                "kelan1"));
        int currentY = startY;
        int currentX = startX;

        for (int charIndex = 0; charIndex != text.length(); charIndex++) {
            char currentChar = text.charAt(charIndex);
            switch (currentChar) {
                // Tab, CR and \b only switch the colour or underline and take no width.
                case 9:
                    break;
                case 10:
                    lineCount++;
                    currentY += lineHeight;
                    currentX = startX;
                    break;
                case 13:
                    break;
                case 8:
                    Font font = g.getFont();
                    if (font.getStyle() == Font.STYLE_UNDERLINED) {
                        g.setFont(Font.getFont(font.getFace(), Font.STYLE_PLAIN,
                                font.getSize()));
                    } else {
                        g.setFont(Font.getFont(font.getFace(), Font.STYLE_UNDERLINED,
                                font.getSize()));
                    }
                    break;
                default:
                    int charWidth = g.getFont().charWidth(currentChar);
                    int nextX = currentX + charWidth;
                    if (nextX > maxLineWidth || (currentChar == ' ' && nextX > wrapThreshold)) {
                        lineCount++;
                        currentY += lineHeight;
                        // On a break a non-space character moves to the start of the new line,
                        // while a space is dropped. Example: startX 10 and charWidth 6 give nextX
                        // 16 for a letter and 10 for a space.
                        nextX = currentChar != ' ' ? startX + charWidth : startX;
                        currentX = startX;
                    }
                    // Past maxY, x stops advancing but y keeps growing, so the returned bottom
                    // still covers the whole text.
                    if (currentY <= maxY) {
                        currentX = nextX;
                    }
                    break;
            }
        }
        return new int[]{maxLineWidth, currentY + 1};
    }

    // 带样式的文本绘制（返回文本区域右边界和底部坐标）
    static int[] drawText(Graphics g, String text, int posX, int posY,
                          int maxWidth, int maxHeight, int anchor, int textColor, boolean useStyle) {
        if (text == null || text.equals("")) {
            throw new IllegalArgumentException();
        }
        // A different text restarts scrolling: the offset goes to 0 and the one-second delay
        // begins again.
        if (useStyle && (scrollText == null || !scrollText.equals(text))) {
            scrollOffset = 0;
            scrollStartTime = System.currentTimeMillis();
            scrollText = text;
        }
        int lineHeight = g.getFont().getHeight() + 5;
        int currentY = useStyle ? scrollOffset + posY : posY;
        int charStart = 0;

        g.setClip(posX, posY, maxWidth, maxHeight);

        int lineEnd = posX + maxWidth;
        int wrapThreshold = lineEnd - g.getFont().stringWidth("kelan1");
        int lineCount = 0;
        int currentX = posX;
        int baseColor = textColor;
        int currentColor = baseColor;

        for (; charStart != text.length(); charStart++) {
            char currentChar = text.charAt(charStart);
            switch (currentChar) {
                case 8:
                    Font font = g.getFont();
                    // 样式切换逻辑
                    if (font.getStyle() == Font.STYLE_UNDERLINED) {
                        g.setFont(Font.getFont(font.getFace(), Font.STYLE_PLAIN, font.getSize()));
                    } else {
                        g.setFont(Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, font.getSize()));
                    }
                    break;
                case 9:
                    // Tab toggles one fixed highlight color and CR another.
                    currentColor = (currentColor == 65280) ? baseColor : 65280;
                    break;
                case 10:
                    lineCount++;
                    currentY += lineHeight;
                    currentX = posX;
                    break;
                case 13:
                    currentColor = (currentColor == 16711680) ? baseColor : 16711680;
                    break;
                default:
                    int charWidth = g.getFont().charWidth(currentChar);
                    int nextX = currentX + charWidth;
                    // A character whose end reaches lineEnd exactly already wraps here, one pixel
                    // earlier than in wrapText.
                    if (nextX >= lineEnd || (currentChar == ' ' && nextX > wrapThreshold)) {
                        lineCount++;
                        currentY += lineHeight;
                        nextX = currentChar != ' ' ? posX + charWidth : posX;
                        currentX = posX;
                    }
                    // Characters below the box are neither drawn nor advance x. Lines scrolled
                    // above posY are drawn, but the clip hides them.
                    if (currentY <= posY + maxHeight) {
                        // 绘制阴影和文本
                        g.setColor(0);
                        g.drawChar(currentChar, currentX, currentY + 1, anchor);
                        g.drawChar(currentChar, currentX + 1, currentY, anchor);
                        g.drawChar(currentChar, currentX + 1, currentY + 1, anchor);
                        g.setColor(currentColor);
                        g.drawChar(currentChar, currentX, currentY, anchor);
                        currentX = nextX;
                    }
                    break;
            }
        }
        // Scrolling moves only when the text's bottom is past the box bottom and more than one
        // second has passed since this text was first seen.
        if ((currentY + lineHeight + 1 > posY + maxHeight)
                && (System.currentTimeMillis() - scrollStartTime > 1000L)) {
            scrollOffset -= 1;
        }
        if (currentY + lineHeight + 1 <= posY) {
            scrollOffset = 0;
        }
        // The clip is reset to the full SmsCheckCanvas screen size, not to the caller's earlier
        // clip.
        g.setClip(0, 0, SmsCheckCanvas.screenWidth, SmsCheckCanvas.screenHeight);
        return new int[]{posX + maxWidth, currentY + lineHeight
                + 1};
    }

    // 解析链接并替换为带样式的文本
    static final String[] parseLink(String originalText) {
        String[] result;
        try {
            int linkStart = originalText.indexOf("<a href=\"");
            if (linkStart != -1) {
                result = new String[3];
                StringBuffer sb = new StringBuffer();
                sb.append(originalText.substring(0, linkStart));
                int hrefEnd = originalText.indexOf("\">", linkStart);
                linkStart += 9;
                result[1] = originalText.substring(linkStart, hrefEnd);
                int linkEnd = originalText.indexOf("</a>");
                result[2] = originalText.substring(hrefEnd + 2, linkEnd);
                sb.append('\r');
                sb.append('\b');
                sb.append(result[2]);
                sb.append('\b');
                sb.append('\r');
                if (linkEnd + 4 != originalText.length()) {
                    linkEnd += 4;
                    sb.append(originalText.substring(linkEnd));
                }
                result[0] = sb.toString();
            } else {
                result = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
