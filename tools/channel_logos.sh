#!/bin/sh
# Writes the two header logos of the SMS purchase screen (ImageMagick). Run from the project root.
D=src/main/resources/com/garsario/channel/bin
convert -size 40x24 xc:'#1a6fb0' -fill '#ffd700' -draw "circle 12,12 12,4" -fill white -draw "rectangle 24,6 34,18" -strip PNG8:$D/xlogo1.png
convert -size 40x24 xc:'#1a6fb0' -fill '#ff6030' -draw "polygon 6,20 20,4 34,20" -strip PNG8:$D/xlogo2.png
