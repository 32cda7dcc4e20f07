#!/usr/bin/env python3
"""Writes the play sprites (kept out of the build; run from the project root):
src/main/resources/spr/N.txt - the sprite sets SpriteAnim.load reads (format in SpriteAnim.java):
  36-47 the heroes, 48-49 the enemies, 50 the turret, 51 turret pieces, 53 the blast,
  60 the effect sheet;
src/main/resources/*.png    - their placeholder pictures (ImageMagick), one solid shape each,
  and combo.png, the frame of the combo bar."""
import os, subprocess

R = 'src/main/resources'
os.makedirs(R + '/spr', exist_ok=True)

def png(name, size, draw):
    subprocess.check_call(['convert', '-size', size, 'xc:none'] + draw + ['-strip', 'PNG8:%s/%s.png' % (R, name)])

def write(sid, text):
    with open('%s/spr/%d.txt' % (R, sid), 'w') as f:
        f.write(text)

def frame(region, dur, hit=0, typ=0, atk=(0, 0, 0, 0), body=(-10, -44, 20, 44)):
    return 'f %s %d %d %d %s %s\n' % (' '.join(map(str, region)), dur, hit, typ,
                                     ' '.join(map(str, atk)), ' '.join(map(str, body)))

def anim(loop, frames):
    return 'a %d\n' % loop + ''.join(frames)

# Heroes: 24x48, one colour each. Animations by Player2.stateAnimations; swings hit on their
# middle frame.
HERO_COLOURS = ['#3070e0', '#e03030', '#30a040', '#e0a020', '#a040c0', '#20b0b0',
                '#c06030', '#6080a0', '#b0b020', '#e060a0', '#ff7010', '#8080ff']
REACH = (4, -38, 34, 26)

def hero_text(img):
    body = (0, 0, 24, 48)
    still = [frame(body, 8)]
    swing = lambda hit, typ, reach=REACH: [frame(body, 2), frame(body, 2, hit, typ, reach), frame(body, 3)]
    a = {}
    for i in range(36):
        a[i] = anim(0, [frame(body, 6)])
    a[0] = anim(1, still)
    a[1] = anim(1, [frame(body, 4), frame(body, 4)])
    a[2] = anim(1, [frame(body, 3), frame(body, 3)])
    a[5] = anim(0, swing(1, 0))
    a[6] = anim(0, swing(2, 0))
    a[7] = anim(0, swing(3, 1))
    a[9] = anim(0, swing(2, 2))
    a[11] = anim(0, swing(1, 0))
    for i in (12, 13, 14, 15):
        a[i] = anim(0, [frame(body, 3), frame(body, 2, 5, 2, (0, -44, 60, 40)), frame(body, 4)])
    a[18] = anim(0, swing(2, 2))
    a[19] = anim(1, still)
    a[20] = anim(0, [frame(body, 10)])
    a[24] = anim(0, [frame(body, 8)])
    a[25] = anim(0, [frame(body, 12)])
    a[27] = anim(0, [frame(body, 12)])
    a[28] = anim(0, [frame(body, 20)])
    a[30] = anim(0, swing(5, 2, (-40, -60, 80, 60)))
    a[32] = anim(0, swing(2, 1))
    a[34] = anim(0, swing(2, 1))
    a[35] = anim(0, swing(3, 1))
    return 'img %s\n' % img + ''.join(a[i] for i in range(36))

for i, colour in enumerate(HERO_COLOURS):
    png('hero%d' % i, '24x48', ['-fill', colour, '-draw', 'roundrectangle 2,0 21,47 6,6'])
    write(36 + i, '# Hero %d.\n' % i + (hero_text('hero%d' % i) if i == 0 else 'like 36\nimg hero%d\n' % i))

# Enemies: 0 idle, 1 walk, 2 strike, 3 reel, 4 fly up, 5 fall, 6 lie and get up, 7 die,
# 8 held, 9 dodge (Enemy.stateToAnim).
def enemy_text(img, typ):
    body = (0, 0, 22, 44)
    b = (-10, -42, 20, 42)
    return ('img %s\n' % img
            + anim(1, [frame(body, 8, body=b)])
            + anim(1, [frame(body, 5, body=b), frame(body, 5, body=b)])
            + anim(0, [frame(body, 8, body=b), frame(body, 2, 1, typ, (4, -34, 28, 20), b), frame(body, 6, body=b)])
            + anim(0, [frame(body, 8, body=b)])
            + anim(0, [frame(body, 20, body=b)])
            + anim(0, [frame(body, 12, body=b)])
            + anim(0, [frame(body, 16, body=b)])
            + anim(0, [frame(body, 16, body=b)])
            + anim(1, [frame(body, 8, body=b)])
            + anim(0, [frame(body, 6, body=b)]))

png('enemy0', '22x44', ['-fill', '#806040', '-draw', 'rectangle 1,0 20,43'])
png('enemy1', '22x44', ['-fill', '#604080', '-draw', 'rectangle 1,0 20,43'])
write(48, '# Foot soldier: its strike makes the hero reel.\n' + enemy_text('enemy0', 0))
write(49, '# Captain: its strike knocks the hero down.\n' + enemy_text('enemy1', 2))

# Turret: 0/2/4 standing (full, a third off, two thirds off), 1/3/5 hit, 6 breaking (its blast
# hits what stands around it).
png('turret', '28x32', ['-fill', '#707070', '-draw', 'polygon 14,0 27,31 0,31'])
tb = (0, 0, 28, 32)
tbody = (-14, -32, 28, 32)
stand = anim(1, [frame(tb, 8, body=tbody)])
hit = anim(0, [frame(tb, 4, body=tbody)])
write(50, '# Turret.\nimg turret\n' + stand + hit + stand + hit + stand + hit
      + anim(0, [frame(tb, 4, body=tbody), frame(tb, 2, 2, 0, (-34, -44, 68, 48), tbody), frame(tb, 8, body=tbody)]))

png('piece', '8x8', ['-fill', '#505050', '-draw', 'rectangle 0,0 7,7'])
write(51, '# Turret pieces.\nimg piece\n' + anim(1, [frame((0, 0, 8, 8), 4, body=(0, 0, 0, 0))]) * 2)

png('blast', '32x32', ['-fill', '#ff9020', '-draw', 'circle 16,16 16,2'])
write(53, '# Blast.\nimg blast\n' + anim(0, [frame((0, 0, 32, 32), 3, body=(0, 0, 0, 0))] * 3))

# Effect sheet: cells of 16x20 in effects.png: the digits 0-9, then '%', then a spark, a slash, a
# star, a ring. Animations 10-19 are the digits, 32 the '%', 33-38 hit sparks, 39-40 crits,
# 61 the crit flash, 62 level up, 67 a skill's strike, 74 points to spend, 75 done, 79 guard
# broken; the rest a short spark.
cells = []
x = 0
draw = ['-font', 'DejaVu-Sans-Bold', '-pointsize', '18', '-fill', '#ffe040']
for ch in '0123456789%':
    draw += ['-annotate', '+%d+17' % (x + 2), ch]
    x += 16
shapes = [('#ffffff', 'circle %d,10 %d,3'), ('#ff4040', 'line %d,2 %d,18'),
          ('#40ffff', 'circle %d,10 %d,1'), ('#ffff40', 'circle %d,10 %d,6')]
for colour, d in shapes:
    c = x + 8
    if d.startswith('line'):
        draw += ['-stroke', colour, '-strokewidth', '3', '-draw', 'line %d,2 %d,18' % (x + 2, x + 14), '-stroke', 'none']
    else:
        draw += ['-fill', colour, '-draw', d % (c, c)]
    x += 16
png('effects', '%dx20' % x, draw)
cell = lambda i: (i * 16, 0, 16, 20)
nobox = (0, 0, 0, 0)
fx = {}
for i in range(80):
    fx[i] = anim(0, [frame(cell(11), 2, body=nobox), frame(cell(13), 2, body=nobox)])
for d in range(10):
    fx[10 + d] = anim(0, [frame(cell(d), 20, body=nobox)])
fx[32] = anim(0, [frame(cell(10), 20, body=nobox)])
for i in (33, 34, 35, 36, 37, 38):
    fx[i] = anim(0, [frame(cell(11 + i % 2), 2, body=nobox), frame(cell(14), 2, body=nobox)])
fx[74] = anim(1, [frame(cell(13), 6, body=nobox), frame(cell(14), 6, body=nobox)])
fx[62] = anim(0, [frame(cell(14), 4, body=nobox), frame(cell(13), 4, body=nobox)] * 3)
write(60, '# Effect sheet.\nimg effects\n' + ''.join(fx[i] for i in range(80)))

# The combo bar's frame: 76x6, the bar is drawn inside it (Player2.render).
png('combo', '76x6', ['-fill', '#604020', '-draw', 'rectangle 0,0 75,5'])
