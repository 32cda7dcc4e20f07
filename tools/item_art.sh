#!/bin/sh
# Writes the placeholder item and pet art (ImageMagick). Run from the project root.
# loot.png: 8 cells of 16x16, one per drop animation: 0 HP potion, 1 energy potion, 2 elixir,
# 3 pill, 4 pet egg / food, 5 weapon, 6 armour, 7 ring. pet.png: the pet, 24x24.
D=src/main/resources
convert -size 128x16 xc:none \
  -fill '#e02020' -draw "circle 8,9 8,3" \
  -fill '#2050e0' -draw "circle 24,9 24,3" \
  -fill '#f0c000' -draw "circle 40,9 40,3" \
  -fill '#20b040' -draw "rectangle 52,4 59,12" \
  -fill '#f0f0e0' -draw "ellipse 72,9 5,7 0,360" \
  -fill '#a0a0b0' -draw "polygon 81,14 92,2 94,4 83,15" \
  -fill '#8a5a2a' -draw "rectangle 100,3 108,14" \
  -fill '#ffd700' -draw "circle 120,8 120,4" \
  -strip PNG32:$D/loot.png
convert -size 24x24 xc:none -fill '#ff8c1a' -draw "ellipse 12,14 10,9 0,360" -strip PNG32:$D/pet.png
