#!/bin/sh
# Writes the placeholder images of the Android overlay (src/main/android/assets and the app icon)
# with ImageMagick: one solid shape each, pressed forms in orange, a word on each key.
# Kept out of the build; run it from the project root and commit the PNGs.
set -e
A=src/main/android/assets
mkdir -p $A src/main/android/res/drawable
F=DejaVu-Sans-Bold

# shape WIDTH HEIGHT COLOUR WORD FILE [rect]
shape() {
  if [ "$6" = rect ]; then draw="roundrectangle 0,0 $(($1-1)),$(($2-1)) 5,5"
  else draw="ellipse $(($1/2)),$(($2/2)) $(($1/2-1)),$(($2/2-1)) 0,360"; fi
  convert -size ${1}x${2} xc:none -fill "$3" -draw "$draw" \
    -fill white -font $F -pointsize 11 -gravity center -annotate +0+0 "$4" -strip "$5"
}

N='#4060c0'   # a key at rest
P='#f08020'   # a pressed key
shape 34 34 '#808080' Go $A/jt.png
shape 34 34 $P Up $A/pushup.png
shape 34 34 $P Left $A/pushleft.png
shape 34 34 $P Down $A/pushdown.png
shape 34 34 $P Right $A/pushright.png
shape 45 25 $N 'Chọn' $A/left-soft-key.png rect
shape 45 25 $P 'Chọn' $A/left-soft-key-down.png rect
shape 45 25 $N 'Về' $A/right-soft-key.png rect
shape 45 25 $P 'Về' $A/right-soft-key-down.png rect
shape 44 47 '#30a040' 5 $A/Num5.png
shape 26 32 $N 0 $A/Num0.png rect
shape 26 32 $N 7 $A/Num7.png rect
shape 26 32 $N 9 $A/Num9.png rect
shape 26 32 $N '*' $A/NumS.png rect
shape 26 32 $N '#' $A/Num#.png rect
shape 26 32 $P '' $A/num.png rect
shape 26 32 $P 1 $A/push1.png rect
shape 26 32 $P 3 $A/push3.png rect
shape 30 30 '#a0a0a0' Full $A/fs-on.png rect
shape 30 30 '#a0a0a0' Fit $A/fs-off.png rect
shape 90 90 '#404040' '' $A/joystick_bg_2.png
shape 30 30 '#c0c0c0' '' $A/joystick_2.png
shape 44 47 '#c03030' Fire $A/action.png
shape 48 48 '#4060c0' '' src/main/android/res/drawable/app_icon.png rect
