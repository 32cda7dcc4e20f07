#!/bin/bash
# Writes the start and main menu placeholder images (plain shapes, a word where a button needs
# one) into src/main/resources. Not part of the build; run from the project root:
#   bash tools/start_art.sh
set -e
R=src/main/resources
F=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
mkdir -p $R/battle

# title backdrop: a transparent window at x 110..210, y 40..120 shows sprite set 34's animation
convert -size 320x240 xc:'#3a1010' -fill '#6a2020' -draw 'rectangle 0 160 319 239' \
  -fill '#c09040' -draw 'rectangle 100 30 219 129' \
  \( -size 320x240 xc:white -fill black -draw 'rectangle 110 40 209 119' \) \
  -alpha off -compose copy_opacity -composite PNG32:$R/fengmian.png
# menu entry labels: 8 strips of 15 px
convert -size 120x120 xc:none -font $F -pointsize 11 -fill white -gravity north \
  -annotate +0+0 'Bắt đầu chơi' -annotate +0+15 'Tiếp tục chơi' -annotate +0+30 'QQ trung tâm' \
  -annotate +0+45 'Tùy chọn' -annotate +0+60 'Trợ giúp' -annotate +0+75 'Giới thiệu' \
  -annotate +0+90 'Thoát' -annotate +0+105 'Đề cử đặc sắc' PNG32:$R/MMchar.png
# menu rows: chosen and plain
convert -size 150x24 xc:none -fill '#e0a020' -draw 'roundrectangle 0 0 149 23 8 8' PNG32:$R/zibeijing_c.png
convert -size 150x24 xc:none -fill '#304060' -draw 'roundrectangle 0 0 149 23 8 8' PNG32:$R/zibeijing_b.png
# "press a key" hint
convert -size 160x20 xc:none -font $F -pointsize 12 -fill '#ffe080' -gravity center -annotate +0+0 'Nhấn phím bất kỳ' PNG32:$R/renyi.png
# recommendation pages
convert -size 280x100 xc:'#205080' -font $F -pointsize 20 -fill white -gravity center -annotate +0+0 'Đề cử 1' PNG32:$R/wonder1.png
convert -size 280x100 xc:'#208050' -font $F -pointsize 20 -fill white -gravity center -annotate +0+0 'Đề cử 2' PNG32:$R/wonder2.png
# band over the top and bottom of the intro text
convert -size 300x16 xc:'#806030' -fill '#c09040' -draw 'rectangle 0 12 299 15' PNG32:$R/dialogCover.png
# hero select: far and near scrolling layers, same width
convert -size 200x80 xc:none -fill '#405070' -draw 'polygon 0 79 60 10 120 79' -draw 'polygon 90 79 150 25 199 79' PNG32:$R/battle/b0.png
convert -size 200x100 xc:none -fill '#506040' -draw 'polygon 0 99 40 50 100 99' -draw 'polygon 80 99 150 40 199 99' PNG32:$R/battle/b1.png

# sprite set 34 (see /spr/34.txt): frames of 100x80 in row 0, hero name labels of 100x18 below
C=(none '#e04040' '#e08040' '#40a0e0' '#60c0ff' '#a0e0ff' '#40c060' '#60e080' '#c040c0' '#e060e0')
ARGS=()
for i in 0 1 2 3 4 5 6 7 8; do
  x=$((i*100)); ARGS+=(-fill "${C[$((i+1))]}" -draw "roundrectangle $((x+10+i%3*5)) $((10+i%3*5)) $((x+89-i%3*5)) 79 10 10")
done
for i in 0 1 2 3 4 5 6 7 8 9 10 11; do
  x=$((i%9*100)); y=$((80+i/9*18))
  ARGS+=(-fill '#202020' -draw "rectangle $x $y $((x+99)) $((y+17))" -fill white -draw "text $((x+30)) $((y+14)) 'Tướng $((i+1))'")
done
convert -size 900x116 xc:none -font $F -pointsize 12 "${ARGS[@]}" PNG32:$R/spr34.png
