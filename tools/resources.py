#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: blank placeholder pictures, the
animation (.dat) files, the sprite table (m.pak/spr.spr, spr.sps), the map records and the scripts
of each map pack. Run it from anywhere: python3 tools/resources.py"""
import os, sys
R = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
import zlib, struct
def png(path, w, h, rgba=(128,128,128,255), border=None):
    """Flat-colour placeholder PNG (RGBA); optional 1-px border colour."""
    rows=[]
    for y in range(h):
        row=bytearray([0])
        for x in range(w):
            c = border if border and (x in (0,w-1) or y in (0,h-1)) else rgba
            row += bytes(c)
        rows.append(bytes(row))
    raw=b''.join(rows)
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    data=b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',w,h,8,6,0,0,0))+chunk(b'IDAT',zlib.compress(raw,9))+chunk(b'IEND',b'')
    open(path,'wb').write(data)

os.makedirs(R, exist_ok=True)
def img(name, w, h, c=(128,128,128,255), b=(40,40,40,255)):
    png(os.path.join(R, name), w, h, c, b)
# start and menu
img('net.png', 100, 40, (255,255,255,255))
img('sp.png', 176, 220, (30,60,120,255))
img('sound.png', 120, 20, (200,200,80,255))
img('yes.png', 24, 14, (80,200,80,255))
img('no.png', 24, 14, (200,80,80,255))
img('close.png', 40, 16, (200,80,80,255))
img('title.png', 176, 220, (90,40,40,255))
img('m0.png', 8, 40, (220,200,120,255))
img('m1.png', 150, 24, (160,120,60,255))
img('m2.png', 150, 24, (240,220,140,255))
img('mouse.png', 8, 8, (255,255,0,255))
img('lst.png', 8, 8, (255,255,0,255))
# start0.png is the intro's header: the poem (screen 104) scrolls up beneath it
img('start0.png', 176, 60, (20,20,50,255))
img('start1.png', 176, 60, (60,30,80,255))
img('start2.png', 120, 60, (120,60,120,255))
import struct
def write(rel, data):
    p = os.path.join(R, rel.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(data if isinstance(data, bytes) else data.encode('utf-8'))
# music tracks 0..4 (GameCanvas.playMusic loads "<track>.mid"): silent placeholders, one empty track
for i in range(5):
    write('%d.mid' % i, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')
def dat(name, w, h, seqs=32, frames=24):
    """Animation: one cell covering the whole w x h sheet, anchored at its bottom centre;
    every sequence shows that cell for `frames` one-tick frames."""
    b = struct.pack('>h', 1) + struct.pack('>6h', 0, 0, w, h, -(w // 2), -h)
    b += struct.pack('>h', seqs)
    for s in range(seqs):
        b += struct.pack('>h', frames) + b''.join(struct.pack('>hh', 0, 0) for f in range(frames))
    write(name, b)
def actor(base, w, h, c):
    img(base + '.png', w, h, c); dat(base + '.dat', w, h)
# --- new game: HUD and game images (GameCanvas.startGame, loadLoadingImages, resetLevel)
img('rightpad.png', 40, 40, (90,90,90,255))
for i in range(5): img('jn%d.png' % i, 16, 16, (60,120,200,255))
for i in range(4): img('f%d.png' % i, 16, 16, (255,140,0,255))
actor('kulou', 12, 12, (230,230,230,255))
img('gold.png', 10, 10, (250,210,40,255))
img('star.png', 12, 12, (255,255,120,255))
img('36.png', 16, 16, (200,50,50,255))
img('hp.png', 50, 6, (220,30,30,255))
img('mp.png', 50, 6, (30,60,220,255))
img('back.png', 176, 30, (50,50,50,255))
img('head.png', 30, 30, (200,170,140,255))
img('number.png', 60, 8, (255,255,255,255), None)
img('number1.png', 50, 7, (255,220,0,255), None)
img('load0.png', 176, 120, (40,40,70,255))
img('jz.png', 16, 16, (180,180,180,255))
for n in ('right', 'up', 'down'): img(n + '.png', 12, 12, (255,255,255,255))
for i in range(7): img('w%d.png' % i, 24, 24, (100,160,90,255))
img('shop.png', 40, 30, (160,100,60,255))
# tileset: cells 1 grass, 2 wall, 3 path, 4 water (16 px)
def tiles(name):
    import zlib
    cols = [(70,150,60,255), (110,110,110,255), (190,170,120,255), (50,90,200,255)]
    w, h = 64, 16
    raw = b''.join(b'\0' + b''.join(bytes(cols[x // 16]) for x in range(w)) for y in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
tiles('tiles.png')
# --- sprite table (/m.pak): 30 records of 15 shorts:
# skipped, startX, hp, mp, attack, gravity, cost, lives, ammo, bonus, cooldown, hitX, hitY, hitW, hitH
SIZES = {0: (16, 38), 8: (12, 35), 9: (6, 16), 11: (12, 35), 19: (12, 35), 21: (18, 47), 22: (32, 20), 23: (18, 47), 24: (24, 34), 25: (32, 52), 26: (18, 47), 28: (32, 52)}
def spr():
    names = []
    b = struct.pack('>h', 30)
    for t in range(30):
        hp, mp, atk = (100, 55, 7) if t == 0 else ((40, 0, 6) if t >= 21 else (50, 0, 0))
        w, h = SIZES.get(t, (12, 38))
        # a 12 x 12 box at the feet; animated types other than the player take half their width off
        hx = 2 if t == 0 else (w >> 1) - 6
        b += struct.pack('>15h', 0, 0, hp, mp, 0, 0, 0, 0, 0, atk, 0, hx, h - 14, 12, 12)
        names.append(('小青', '主角') if t == 0 else (('妖怪', '山中的妖怪') if t >= 21 else ('路人', '城中百姓')))
    write('/m.pak/spr.spr', b)
    write('/m.pak/spr.sps', ''.join('%s|%s|' % n for n in names))
spr()
actor('man', 16, 38, (60,200,170,255))
actor('e0', 18, 47, (170,60,60,255))
actor('bsz', 12, 38, (220,220,240,255))
os.remove(os.path.join(R, 'man.dat')); dat('m.dat', 16, 38)
# --- scripts: CR LF line ends (the loader splits on CR)
def script(rel, lines):
    write(rel, '\r\n'.join(lines) + '\r\n')
VARS = ['step', 'side', 'map', 'v3', 'v4', 'c5', 'c6', 'c7', 'c8', 'v9', 'v10', 'kills', 'f12', 'f13', 'f14',
        'f15', 'f16', 'f17', 'f18', 'f19', 'v20', 'v21', 'v22', 'px', 'py', 'loaded']
script('/co/var.s', ['?%s,%d' % (v, 8 if v == 'step' else 0) for v in VARS])
script('/co/start1.s', ['0/0', '1/0.s'])
# --- maps: record = cols, rows, tileW, tileH; cells (ground, overlay) row by row; triggers
def mapfile(rel, rows, triggers):
    cols = len(rows[0])
    assert all(len(r) == cols for r in rows), rel
    b = bytes([cols, len(rows), 16, 16])
    for line in rows:
        for ch in line:
            g, o = {'.': (1, 0), '#': (1, -2), ',': (3, 0), '~': (1, -4), ' ': (0, 0)}[ch]
            b += struct.pack('>bb', g, o)
    b += struct.pack('>b', len(triggers))
    for (x, y, name) in triggers:
        b += struct.pack('>hB', y * cols + x, len(name)) + name.encode('ascii')
    write(rel, b)
LEVELS = {}
def level(pack, mapid, name, start, spawns, extra=()):
    """Registers a map pack's entry script (written at the end, so parts can add spawns/lines):
    loading screen, map, then the saved tile (continue) or the start tile, spawns, extra lines, level start."""
    LEVELS[pack] = dict(mapid=mapid, name=name, start=start, spawns=list(spawns), extra=list(extra), after=[])
def write_levels():
    for pack, L in LEVELS.items():
        script(pack + '/0.s', ['2' + L['name'], '3/map,/tiles.png', ':map=%d' % L['mapid'],
            ';loaded=1', '8px,py', '<', ';loaded=0', '8%d,%d' % L['start'], '<'] + L['spawns'] + L['extra'] + ['7'] + L['after'])
TOWN = ['#' * 20] + ['#' + '.' * 18 + '#'] * 3 + ['#....,,,,,,,,,,....#'] + ['#' + '.' * 18 + '#'] * 5 + \
       ['#......####......,,#'] + ['#' + '.' * 18 + '#'] * 12 + ['#' * 20]
mapfile('/0/map', TOWN, [(18, 10, 'e1.s')])
level('/0', 0, '钱塘', (5, 5), ['421,2,12,6,1,0,0', '421,2,14,14,1,0,0'])
# exit scripts: switch to the other map's pack and run its entry script
script('/0/e1.s', ['2城外', '0/1', '1/0.s'])
FIELD = ['#' * 16, '#......,.......#'] + ['#' + '.' * 14 + '#'] * 3 + ['#......~~......#'] + ['#,' + '.' * 12 + ',#'] + \
        [',,' + '.' * 14] * 0 + [',' + '.' * 14 + '#'] * 2 + ['#' + '.' * 14 + '#'] * 2 + ['#' + '.' * 12 + ',.#', '#......,.......#', '######,,,#######']
# The trigger cell is the one under the player's centre (posX + width / 2, posY + height / 2), while
# walls stop the 12 x 12 box at her feet, centred on posX: a west or south exit needs open cells
# beyond it, at the rows (columns) the box spans, to be stepped on.
# map 1 (the road outside town): exits west to map 0, north to map 4, east to map 12, south to map 14,
# and in the south-east corner to map 2 (the chapter's end). Packs /4, /12, /14, /2 come from the parts.
mapfile('/1/map', FIELD, [(1, 7, 'e0.s'), (7, 1, 'e4.s'), (14, 6, 'e12.s'), (7, 12, 'e14.s'), (13, 11, 'e2.s')])
level('/1', 1, '城外', (2, 6), [])
for dest, name in ((4, '药铺'), (12, '当铺'), (14, '云台'), (2, '断桥')):
    script('/1/e%d.s' % dest, ['2' + name, '0/%d' % dest, '1/0.s'])
script('/1/e0.s', ['2钱塘', '0/0', '1/0.s'])

# ===== death =====
# --- death and paid offers
# Death needs no content of its own: the fade's chapter reload runs pack /0's entry script (/0/0.s,
# registered by gen.py), which starts the player on map 0's start tile, and the level start ('7')
# applies and shows the death penalty.
#
# Paid offer: the first time the player steps out of town onto the road (map 1), a travelling
# merchant speaks to her and offers money (screen 118: 20000 gold and a 上古之石 for one SMS).
# The merchant's words stay on screen as the offer's text (screen 118 draws the dialogue's lines);
# OK asks requestPayment, the right soft key declines and returns to the road. v9 (unused by the
# code and the other parts) remembers that the merchant has spoken, so he speaks once a game.
LEVELS['/1']['after'] += [
    ';v9=0',
    '9行商,姑娘出门在外，盘缠可要备足。我这里有两万两银子和一块上古之石，发一条短信便可换去，要是不要？,2,0,0',
    ':v9=1',
    'H118',
    '<',
]

# ===== fight =====
# --- fight: monsters, attacks, skills, potions and pickups on the map screen
# Map 0 already spawns two type-21 monsters (e0.png/e0.dat, stats in /m.pak/spr.spr: 40 points,
# attack 6). Effect.java draws fontImage (/gold.png: pickups), backgroundImage2 (/star.png: the
# pickup's sparkle, 12 px cells), bitmaps[0..3] (/f0../f3.png: the aimed skill's cast and its
# projectile) and skill icons /jn0../jn4.png, all from gen.py. frameImages[0] is the boss effects'
# picture (kinds 101..108): resetLevel loads it only on map 51 (/bs0..2), 62 (/x0..2) and 64
# (/fhx0..3); placeholders sized to the clips Effect draws them in.
for _i in range(3):
    img('bs%d.png' % _i, 30, 23, (230, 230, 255, 255))
    img('x%d.png' % _i, 24, 24, (255, 120, 40, 255))
for _i in range(4):
    img('fhx%d.png' % _i, 40, 40, (255, 60, 200, 255))
# Fight timing. Every sequence of gen.py's sheets lasts 24 one-tick frames. A monster strikes on
# frames 4 and later of its attack (6..8) whenever the player's hit timer (popupTimer, 20 frames)
# has run out, and its AI strikes again on the frame the attack ends when that frame is an AI frame
# (every second tick): with 24-frame attacks and a 24-frame hurt sequence (player 6..8) a monster on
# the player's row struck every 24 frames and the player never left the hurt sequence. So the
# player's hurt lasts 9 frames (less than the hit timer: time to step aside or strike back), and the
# monster's attack 11 frames (odd, so its last frame leaves it open for a tick), its hurt (9..11) 21
# frames (it stays down a little past its own hit timer) and its fall (12..14) 16.
def _timed_dat(name, w, h, lengths, seqs=32, frames=24):
    b = struct.pack('>h', 1) + struct.pack('>6h', 0, 0, w, h, -(w // 2), -h)
    b += struct.pack('>h', seqs)
    for s in range(seqs):
        n = lengths.get(s, frames)
        b += struct.pack('>h', n) + b''.join(struct.pack('>hh', 0, 0) for f in range(n))
    write(name, b)
_timed_dat('m.dat', 16, 38, {6: 9, 7: 9, 8: 9})
_timed_dat('e0.dat', 18, 47, {6: 11, 7: 11, 8: 11, 9: 21, 10: 21, 11: 21, 12: 16, 13: 16, 14: 16})

# ===== menu =====
# --- game menu: images the menu screens load
# GameCanvas.openGameMenuItem: the equipment screen (17) draws /eq.png centred over the five slots
# and the list arrow /selarr.png; the equipment and bag screens (17, 19) draw the item icons
# /<id>.png (ids 1..34, 16 px, inside the 18 px slots; arrangeItems loads one per item in the bag).
# The system menu (11) and the hotkey screens (46, 40) draw /selarr.png too.
img('eq.png', 60, 120, (90, 110, 150, 255))
img('selarr.png', 8, 8, (255, 255, 0, 255))
for _i in range(1, 35):
    img('%d.png' % _i, 16, 16, (100 + 4 * _i, 80, 200 - 4 * _i, 255))
# GameCanvas.drawArrow (the scroll arrows of the bag row, the bag grid and the hotkey screens)
# draws the constructor's /lst.png as a strip of three 12 x 9 frames, mirrored and turned for the
# other directions.
img('lst.png', 36, 9, (255, 255, 0, 255))

# ===== script =====
# --- script engine (job 6): the NPC of map 0 and what its talk needs
# portraits of the dialogue (showDialogue: /h<type>.png for types 0..2) and the rain overlay (command L1)
for i in range(3):
    img('h%d.png' % i, 30, 30, (200, 170 - 40 * i, 140 + 40 * i, 255))
img('rain.png', 176, 220, (150, 170, 255, 90), None)
# A townsman (type 1, /bsz) standing in map 0's talk zone (GameCanvas.isPlayerInArea: tiles x 7..9,
# y 19..21); pressing 5 inside the zone runs /0/txf.s.
LEVELS['/0']['spawns'].append('41,3,9,19,1,0,0')
# First talk: he asks for help (quest 1), gives a jade pendant (item 11) and sets flag f12;
# later talks only remind. Dialogue texts hold no ASCII comma and do not end in a digit.
script('/0/txf.s', [
    ';f12=1',
    '9许仙,药材可取回来了？白姑娘还在家中等着呢。,1,0,0',
    '>',
    '<',
    '9许仙,小青姑娘请留步！白姑娘在大生堂定了一味药材，我走不开身，劳烦姑娘替我跑一趟。这块玉佩就当谢礼。,1,0,0',
    'M1',
    'F11,1,0',
    ':f12=1',
    'C得到青白玉佩,0',
])

# ===== story =====
# --- story: the chapter's end on map 2 (断桥), /gm1.s and the common /zsstart.s
# Map 2 (pack /2): entered from map 1's south-east corner (/1/e2.s). The player starts at (2,3) (her
# centre stands on row 4) just below the way back to map 1 at (2,2) (trigger index 0: on map 2
# triggers 0..3 fire while step = 8 and v21 < 2, as the town's exit does), walks down the bank and
# over the bridge, then east along the path to the bridge's end (tiles 22..24 x 16..18 of posX/16,
# posY/16), where 5 runs /txf2.s (GameCanvas.isPlayerInArea, map 2).
BRIDGE = ['#' * 26,
          '#' + '.' * 24 + '#',
          '#.,' + '.' * 22 + '#',
          '#.,' + '.' * 22 + '#'] + \
         ['#.,' + '.' * 22 + '#'] * 4 + \
         ['#.,,' + '~' * 21 + '#'] * 4 + \
         ['#.,' + '.' * 22 + '#'] * 4 + \
         ['#' + '.' * 24 + '#',
          '#.' + ',' * 23 + '#',
          '#' + '.' * 24 + '#',
          '#' + '.' * 24 + '#',
          '#' * 26]
mapfile('/2/map', BRIDGE, [(2, 2, 'e1.s')])
level('/2', 2, '断桥', (2, 3), [])
script('/2/e1.s', ['2城外', '0/1', '1/0.s'])
# The chapter's end: a caption, story page 1 (H-31); when that page ends (scroll or right soft key)
# the game runs /gm1.s from this map's pack: back to the map (H6, so the caption returns there and
# not to the story screen), a caption, then the ending (H-33), which clears the game and shows the
# main menu.
script('/2/txf2.s', ['C断桥上细雨如烟，白衣女子正在桥头等候。,0', 'H-31'])
script('/2/gm1.s', ['H6', 'C雨过天晴，断桥边的一段情缘就此开始。,0', 'H-33'])
# Mode 2 (after story page 3): a fresh start in the town, as /co/start1.s does.
script('/co/zsstart.s', ['0/0', '1/0.s'])

# ===== town =====
# Town services: the packs /4 (potions and bank), /12 (equipment shop and synthesis),
# /14 (cloud riding) and /57 (瑶池). GameCanvas.isPlayerInArea opens each service when the player
# presses fire with posX/16, posY/16 inside a hard-coded box of the map (var 2):
#   4: bank 56 x 9..11 y 3..5, potions 54 x 2..4 y 8..10
#   12: shop 23 x 8..10 y 7..9, synthesis 61 x 2..4 y 8..10
#   14: cloud riding 55 x 9..12 y 3..5 (only with step >= 59; below it runs /ps.s)
# handleTouch has no story rule for these map ids, so
# every trigger index just runs its script. Exits sit in the left wall's column 1 (a player's
# centre reaches it walking left; a bottom row is out of reach of the centre). The rooms fit the
# 176 x 220 screen (11 x 13 tiles), so the camera stays put. Keepers stand off the walks.
# The menus' pointer /selarr.png and the item icons /1.png../34.png come from part_menu.py, the
# portraits /h0.png, /h2.png (setDialogMode) from part_script.py. Keepers are types 1 (/bsz) and
# 2 (/xx).
actor('xx', 12, 38, (230, 200, 90, 255))

def _room(cols, rows, path_row):
    inner = cols - 2
    body = []
    for y in range(1, rows - 1):
        r = '#' + '.' * inner + '#'
        if y == path_row:
            r = ',' + ',' * 4 + '.' * (inner - 4) + '#'
        elif y == path_row + 1:
            r = '.' + '.' * inner + '#'
        body.append(r)
    return ['#' * cols] + body + ['#' * cols]

def _back_to_field(pack, extra=()):
    script(pack + '/e1.s', list(extra) + ['2城外', '0/1', '1/0.s'])

# map 4: 药铺 — the bank keeper 奥姆 above the box x 9..11 y 3..5, the potion seller 塔莲娜
# left of the box x 2..4 y 8..10
mapfile('/4/map', _room(11, 13, 6), [(1, 6, 'e1.s')])
level('/4', 4, '药铺', (4, 5), ['41,2,9,1,1,0,0', '42,4,1,9,1,0,0'])
_back_to_field('/4')

# map 12: 当铺 — the shopkeeper below the box x 8..10 y 7..9, 凯琳 (synthesis) left of x 2..4 y 8..10
mapfile('/12/map', _room(11, 13, 3), [(1, 3, 'e1.s')])
level('/12', 12, '当铺', (4, 2), ['42,1,9,11,1,0,0', '41,4,1,9,1,0,0'])
_back_to_field('/12')

# map 14: 云台 — the cloud master above the box x 9..12 y 3..5. He teaches only at story step 59
# or later; below that the box runs /ps.s, which keeps the step in v22 (unused elsewhere) and
# raises it to 59, so the next press opens the teaching (55). Leaving by the road, or reaching
# map 0 some other way (the return stone, death), gives the step back: map 0's exit works only at
# step 8.
mapfile('/14/map', _room(11, 13, 6), [(1, 6, 'e1.s')])
level('/14', 14, '云台', (4, 5), ['42,2,9,1,1,0,0'])
script('/14/ps.s', ['9云师,欲学驾云之术，再来找我。,0,0,0', ':v22=step', ':step=59'])
_STEP_BACK = [';v22>0', ':step=v22', ':v22=0', '<']
_back_to_field('/14', _STEP_BACK)
LEVELS['/0']['extra'] += _STEP_BACK

# map 57: 瑶池, reached by cloud from 55; its exit flies back to 云台
mapfile('/57/map', _room(11, 10, 4), [(1, 4, 'e14.s')])
level('/57', 57, '瑶池', (4, 3), [])
script('/57/e14.s', ['2云台', '0/14', '1/0.s'])

# ===== the chapter's first quest =====
# The game menu's 任务 tab shows the current quest, so the chapter gives its first one when a new
# game reaches the town (once a game: f13); the townsman's talk gives it again with his request.
LEVELS['/0']['after'] += [';f13=0', 'M1', ':f13=1', '<']

write_levels()
