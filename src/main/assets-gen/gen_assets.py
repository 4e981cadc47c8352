#!/usr/bin/env python3
"""Writes the data files that the game reads at run time, for the variants s0, s1 and s2.

Usage: gen_assets.py OUTDIR   (writes OUTDIR/s0/..., OUTDIR/s1/..., OUTDIR/s2/...)

Every file is plain placeholder data in the byte format that the game's readers expect
(GreatCanvas.loadData, initLoadPackerData, initLocations, initLoadImagesBlock, Render.openMission,
Porting.strman_init). Values come from the code's constants (Graph, Ai, ConstText, Porting).
Art is one solid shape per thing: colours tell the kind and the side apart.
"""
import os
import re
import struct
import sys
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))

# ----------------------------------------------------------------------------------------------
# variants: logical screen width of the layout, pixel scale of the images, name of the text file
VARIANTS = {
    's0': dict(w=240, img_scale=1, text_file='sn8p', sounds=('s0o', 's03', 's0m')),
    's1': dict(w=480, img_scale=1, text_file='sn8p', sounds=('s0o', 's03', 's0m')),
    's2': dict(w=240, img_scale=2, text_file='translate', sounds=('s0o.mid', 's03.mid', 's0m.mid')),
}

# settings read by the game (Porting.getProperty) after it has read this file (Porting.initGameTexts):
# DEFFNT draws text with the machine's font. (The soft keys and the speed, LSK*/RSK*/PRODY*, are read
# before the file is, GreatCanvas.initVars, so they keep the code's defaults and are not written.)
SETTINGS = [('DEFFNT', 'true'), ('LANG_ID', 'en')]

# Graph.java counts
EL_COUNT, SPR_COUNT, ANIM_COUNT, UNIT_COUNT, UNITS_COUNT = 2173, 2295, 305, 405, 263
# s1's Graph.java counts differ (EL_COUNT 2244, SPR_COUNT 2345, ANIM_COUNT = ANIM_SELECTION_MENU + 1)
COUNTS = {'s0': (2173, 2295, 305), 's1': (2244, 2345, 307), 's2': (2173, 2295, 305)}
OBJ_COUNT = 146
# sprites that the code of a variant draws by number (Render: renderSprite(<number>, ...)); s1
# numbers these from its own Graph.java, s2 uses s0's except the text arrows
SPR_IDS = {
    's0': dict(menu_back=2134, mm_cursor=2062, mm_corner=2063, mm_border=2067, mm_grid=2071,
               cell_free=2044, cell_busy=2045, radar=2047, sel_corner=2015, sel_corner_enemy=2023,
               bu_corner=2019, sel_line=2039, arrow_up=1998, arrow_down=1999, bu_icons=2080),
    's1': dict(menu_back=2184, mm_cursor=2109, mm_corner=2110, mm_border=2114, mm_grid=2118,
               cell_free=2091, cell_busy=2092, radar=2094, sel_corner=2062, sel_corner_enemy=2070,
               bu_corner=2066, sel_line=2086, arrow_up=2035, arrow_down=2036, bu_icons=2200),
}
SPR_IDS['s2'] = dict(SPR_IDS['s0'], arrow_up=2035, arrow_down=2036)
# the soft keys' plates, words and flash animations, left and right, by the numbers that each
# variant's Graph.java gives them (SPR_PANEL_LSK/RSK, SPR_ICON_LSK_OK/RSK_CANCEL, ANIM_LSK_OK and
# the right key's); the left word's next sprite is SPR_ICON_LSK_MAP
SOFTKEY_IDS = {'s0': (1883, 1884, 1986, 1988, 279, 280), 's1': (1895, 1896, 2015, 2017, 278, 279)}
SOFTKEY_IDS['s2'] = SOFTKEY_IDS['s0']
CELL_W, CELL_H = 30, 20

# ----------------------------------------------------------------------------------------------
# colours of the solid images in /i0 (image number -> RGB); elements cut regions out of them
IMG_SIZE = 96
IMAGES = {
    0: 0x4C8C3C,   # grass
    1: 0x3E7A30,   # dark grass
    2: 0x8C7A50,   # ground
    3: 0x3060B0,   # water
    4: 0x808080,   # rock
    5: 0x1F5A1F,   # jungle
    6: 0x5A4A3A,   # mountain
    7: 0xE0C040,   # upgrade icons
    8: 0x3050FF,   # units of the player (the game swaps image 8 for 9 on enemy units)
    9: 0xE02828,   # units of the enemy
    10: 0xFFFFFF,  # unit kinds: rifle
    11: 0xFFE060,  # bomber
    12: 0x60FFE0,  # sniper
    13: 0xFF8020,  # flamer
    14: 0x202020,  # koyot
    15: 0xA0A0A0,  # fortress
    16: 0xC040FF,  # armadilo
    17: 0x80FF40,  # hammer
    18: 0x8040A0,  # rhino
    19: 0x102010,  # shadows, dead units
    20: 0xFFFFFF,  # building kinds: command centre
    21: 0xFFE000,  # power plant
    22: 0x40E040,  # barracks
    23: 0xFF8000,  # factory
    24: 0x40E0FF,  # labs
    25: 0x805020,  # bunker
    26: 0xFF40FF,  # radar
    27: 0x000000,  # tower
    28: 0x2840A0,  # buildings of the player
    29: 0xA02828,  # buildings of the enemy
    30: 0xFFFF00,  # cursor
    31: 0xF0F0F0,  # selection
    32: 0xFFD040,  # shots
    33: 0xFF6000,  # explosions
    34: 0x20E020,  # life: full
    35: 0xE0E020,  # life: half
    36: 0xE02020,  # life: low
    37: 0x182028,  # the buttons' words (BUTTONS)
    38: 0x405068,  # panel
    39: 0x000000,  # fog
    40: 0x40A0FF,  # build progress
    41: 0x606060,  # walls
    42: 0xC0C0C0,  # frames
}
# Graph.COLOR indexes for the drawn (not image) elements
COL_BLACK, COL_PANEL, COL_BLUE, COL_GREEN, COL_RED = range(5)
IMG_LINE, IMG_RECT, IMG_FILL, IMG_RECT4 = 43, 44, 45, 46

# the soft keys and s2's touch buttons: each state of a button is a cell of image BUTTON_IMG,
# BTN_W x BTN_H, one under the other, that shows the button's word (buttons.txt) in its colours
BUTTON_IMG = 37
BTN_W, BTN_H = 40, 14
BUTTONS = [  # cell, word (name in buttons.txt), background, colour of the word[, its width]
    ('ok', 'ok', 0x2E8B3A, 0xFFFFFF),
    ('ok_pressed', 'ok', 0xFFFFFF, 0x2E8B3A),
    ('pause', 'pause', 0xF0B030, 0x000000),
    ('back', 'back', 0xB02828, 0xFFFFFF),
    ('back_pressed', 'back', 0xFFFFFF, 0xB02828),
    ('orders', 'orders', 0x2850C0, 0xFFFFFF),
    ('siege', 'siege', 0x8040C0, 0xFFFFFF),
    ('mobile', 'mobile', 0x208080, 0xFFFFFF),
    ('move', 'move', 0x40C0E0, 0x000000),
    ('view', 'view', 0x404040, 0xFFFFFF, 28),     # the code writes the count right of the word
]


# ----------------------------------------------------------------------------------------------
class Out:
    """Big-endian / little-endian byte writer."""

    def __init__(self):
        self.b = bytearray()

    def s8(self, v):
        self.b += struct.pack('>b', v)

    def u8(self, v):
        self.b += struct.pack('>B', v & 0xFF)

    def s16(self, v):
        self.b += struct.pack('>h', v)

    def u16(self, v):
        self.b += struct.pack('>H', v)

    def u32(self, v):
        self.b += struct.pack('>I', v & 0xFFFFFFFF)


def sb(v):
    """A value as a signed byte (tables hold bytes)."""
    v = int(v)
    assert -128 <= v <= 255, v
    return v - 256 if v > 127 else v


# ----------------------------------------------------------------------------------------------
# PNG, WAV and MIDI writers (stdlib only)
def png(w, h, rgb_rows):
    """rgb_rows: list of h rows, each a bytes object of w*3 RGB bytes."""
    raw = b''.join(b'\x00' + r for r in rgb_rows)

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def solid_png(w, h, rgb):
    row = bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * w
    return png(w, h, [row] * h)


# 5x7 letters for the words on the link button, the splash and the buttons (BUTTONS)
FONT5x7 = {
    'A': '01110100011000111111100011000110001', 'C': '01110100011000010000100001000101110',
    'E': '11111100001000011110100001000011111', 'G': '01110100011000010111100011000101110',
    'I': '01110001000010000100001000010001110', 'K': '10001100101010011000101001001010001',
    'L': '10000100001000010000100001000011111', 'M': '10001110111010110001100011000110001',
    'N': '10001110011010110011100011000110001', 'O': '01110100011000110001100011000101110',
    'R': '11110100011000111110101001001010001', 'S': '01111100001000001110000010000111110',
    'T': '11111001000010000100001000010000100', 'W': '10001100011000110101101011010101010',
    'D': '11110100011000110001100011000111110', 'Y': '10001100010101000100001000010000100',
    'P': '11110100011000111110100001000010000', ' ': '0' * 35,
    'B': '11110100011000111110100011000111110', 'U': '10001100011000110001100011000101110',
    'V': '10001100011000110001100010101000100',
}


def draw_word(pix, word, x, y, w, h, fg, scale):
    """Draws WORD in colour FG centred in the box X, Y, W, H of PIX (rows of RGB values)."""
    tw = len(word) * 6 * scale - scale
    x0, y0 = x + max(0, (w - tw) // 2), y + max(0, (h - 7 * scale) // 2)
    for i, ch in enumerate(word):
        bits = FONT5x7[ch]
        for r in range(7):
            for c in range(5):
                if bits[r * 5 + c] == '1':
                    for dy in range(scale):
                        for dx in range(scale):
                            px, py = x0 + (i * 6 + c) * scale + dx, y0 + r * scale + dy
                            if x <= px < x + w and y <= py < y + h:
                                pix[py][px] = fg


def pix_png(pix):
    rows = [b''.join(bytes([(p >> 16) & 255, (p >> 8) & 255, p & 255]) for p in row) for row in pix]
    return png(len(pix[0]), len(pix), rows)


def text_png(word, w, h, fg, bg, scale):
    pix = [[bg] * w for _ in range(h)]
    draw_word(pix, word, 0, 0, w, h, fg, scale)
    return pix_png(pix)


def wav_tone(freq=440, ms=300, rate=8000):
    n = rate * ms // 1000
    half = rate // (2 * freq)
    data = bytes(200 if (i // half) % 2 == 0 else 56 for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8)
            + b'data' + struct.pack('<I', n) + data)


def midi_tone(note=69, ticks=192):
    track = bytes([0x00, 0xC0, 0x00, 0x00, 0x90, note, 0x60]) + bytes([0x81, 0x40, 0x80, note, 0x40]) + b'\x00\xff\x2f\x00'
    assert ticks == 192
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


# ----------------------------------------------------------------------------------------------
def read_texts():
    """texts.txt -> list of (name, value); dialog boundaries from its '# dialog N' comments."""
    texts, dialog_first = [], {0: 0}
    with open(os.path.join(HERE, 'texts.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.rstrip('\n')
            m = re.match(r'# dialog (\d+) ', line)
            if m:
                dialog_first[int(m.group(1))] = None
                continue
            if not line or line.startswith('#'):
                continue
            name, value = line.split(': ', 1)
            texts.append((name, value))
            if name.startswith('2_'):
                for d, v in dialog_first.items():
                    if v is None:
                        dialog_first[d] = int(name[2:])
    return texts, dialog_first


def read_words():
    """buttons.txt -> {name: word}."""
    words = {}
    with open(os.path.join(HERE, 'buttons.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.rstrip('\n')
            if line and not line.startswith('#'):
                name, word = line.split(': ', 1)
                words[name] = word
    return words


def text_file(texts):
    out = bytearray()
    for name, value in SETTINGS + texts:
        s = ('%s: %s' % (name, value)).encode('utf-8')
        out += struct.pack('>H', len(s)) + s
    return bytes(out)


# ----------------------------------------------------------------------------------------------
def pack(table, count, out):
    """Appends the list of each id below COUNT in TABLE to OUT and gives the first and last index of
    each; an id without a list gets a last index below its first."""
    first, last = [0] * count, [-1] * count
    for i in range(count):
        items = table.get(i, [])
        first[i], last[i] = len(out), len(out) + len(items) - 1
        out += items
    return first, last


class D0:
    """The /d0 tables: elements, sprites (parts), animations (frames), unit frames (layers),
    unit scenarios (frames) and objects (layers)."""

    def __init__(self, counts=(EL_COUNT, SPR_COUNT, ANIM_COUNT)):
        self.el_count, self.spr_count, self.anim_count = counts
        self.el = [(IMG_FILL, 0, 0, 0, 0, 0)] * self.el_count     # b[0..5]
        self.spr = {}          # sprite -> [(child, dx, dy, is_sprite)]
        self.anim = {}         # animation -> [(child, dx, dy, is_sprite)]
        self.uframe = {}       # unit frame -> [(child, dx, dy, kind 0 el/1 spr/2 anim, layer)]
        self.scen = {}         # scenario -> [(unit frame, dx, dy)]
        self.obj = {}          # object -> [(child, x, y, kind b23, pass b24, slot b25)]
        self.size = {}         # object -> (w, h) in cells
        self.next_el = 1

    def element(self, img, x, y, w, h, col=0):
        while self.next_el in (1397, 1398, 1399, 1400, 1401, 1402, 2000):
            self.next_el += 1
        i = self.next_el
        assert i < 2095, 'elements from 2095 on are shadows'
        self.next_el += 1
        self.el[i] = (img, x, y, w, h, col)
        return i

    def image_el(self, img, w, h):
        return self.element(img, 0, 0, w, h)

    def sprite(self, sid, parts):
        self.spr[sid] = parts

    def fill_sprite(self, sid, w, h, col, dx=0, dy=0, img=IMG_FILL):
        """A filled box of any width: parts at most 240 px wide."""
        parts = []
        for x in range(0, w, 240):
            parts.append((self.element(img, 0, 0, min(240, w - x), h, col), dx + x, dy, 0))
        self.spr[sid] = parts
        return sid

    def box_sprite(self, sid, img, w, h, dx=0, dy=0):
        self.spr[sid] = [(self.image_el(img, w, h), dx, dy, 0)]

    def build(self):
        o = Out()
        # linear tables of the referenced ranges
        parts, frames, layers, sframes, olayers = [], [], [], [], []
        s0, s1 = pack(self.spr, self.spr_count, parts)
        a0, a1 = [0] * self.anim_count, [0] * self.anim_count
        frames.append((0, 0, 0, 0))                # the frame of every animation not defined
        for aid in range(self.anim_count):
            f = self.anim.get(aid)
            if f:
                a0[aid], a1[aid] = len(frames), len(frames) + len(f) - 1
                frames += f
        u0, u1 = pack(self.uframe, UNIT_COUNT, layers)
        c0, c1 = [0] * UNITS_COUNT, [0] * UNITS_COUNT
        sframes.append((0, 0, 0))
        for cid in range(UNITS_COUNT):
            f = self.scen.get(cid)
            if f:
                c0[cid], c1[cid] = len(sframes), len(sframes) + len(f) - 1
                sframes += f
        b0, b1 = pack(self.obj, OBJ_COUNT, olayers)
        fw = [self.size.get(i, (1, 1))[0] for i in range(OBJ_COUNT)]
        fh = [self.size.get(i, (1, 1))[1] for i in range(OBJ_COUNT)]

        byte_tables = [
            [e[0] for e in self.el], [e[1] for e in self.el], [e[2] for e in self.el],
            [e[3] for e in self.el], [e[4] for e in self.el], [e[5] for e in self.el],   # 0..5
            [p[3] for p in parts],                                                        # 6
            [f[1] for f in frames], [f[2] for f in frames], [f[3] for f in frames],       # 7..9
            [l_[1] for l_ in layers], [l_[2] for l_ in layers], [l_[3] for l_ in layers],
            [l_[4] for l_ in layers],                                                     # 10..13
            [],                                                                           # 14
            [f[1] for f in sframes], [f[2] for f in sframes],                             # 15, 16
            [], fw, fh,                                                                   # 17..19
            [l_[2] for l_ in olayers], [], [],                                            # 20..22
            [l_[3] for l_ in olayers], [l_[4] for l_ in olayers], [l_[5] for l_ in olayers],  # 23..25
        ]
        short_tables = [
            s0, s1, [p[0] for p in parts], [p[1] for p in parts], [p[2] for p in parts],  # 0..4
            a0, a1, [f[0] for f in frames],                                               # 5..7
            u0, u1, [l_[0] for l_ in layers],                                             # 8..10
            c0, c1, [f[0] for f in sframes],                                              # 11..13
            b0, b1, [l_[0] for l_ in olayers], [l_[1] for l_ in olayers],                 # 14..17
        ]
        for t in byte_tables:
            o.s16(len(t))
            for v in t:
                o.s8(sb(v))
        for t in short_tables:
            o.s16(len(t))
            for v in t:
                o.s16(v)
        return bytes(o.b)


# ----------------------------------------------------------------------------------------------
# units: Ai.un_type_scripts gives each unit type its scenarios (stop, move, death, siege)
UN_TYPE_SCRIPTS = [
    (142, 134, 231), (142, 134, 231), (166, 158, 231), (166, 158, 231), (206, 198, 231, 214),
    (190, 182, 231), (75, 67, 75), (8, 0, 8), (91, 83, 91), (24, 16, 24), (107, 99, 107, 115),
    (40, 32, 40), (126, 118, 126), (56, 48, 56, 64), (230, 230, 230, 222), (117, 117, 117, 116),
    (66, 66, 66, 65), (40, 32, 40), (8, 0, 8)]
UNIT_TYPES = len(UN_TYPE_SCRIPTS)
# unit type -> kind colour image, body size (infantry small, vehicles larger)
UNIT_KIND_IMG = [10, 10, 11, 11, 12, 13, 14, 15, 16, 17, 18, 15, 16, 17, 12, 18, 17, 15, 15]
INFANTRY = {0, 1, 2, 3, 4, 5, 14}

# buildings: type -> footprint (cells), kind image; 8..14 are the enemy's (type - 8)
BU_SIZE = {0: (3, 2), 1: (2, 2), 2: (2, 2), 3: (3, 2), 4: (2, 2), 5: (1, 1), 6: (2, 2), 7: (1, 1)}


def bu_kind(t):
    return t if t < 8 else (t - 8 if t < 14 else 7)


def make_d0(v):
    d = D0(COUNTS[v['name']])
    W = v['w']
    ids = SPR_IDS[v['name']]
    cx = W // 2

    # --- terrain tiles (sprites named in /ml's location list) ---
    for sid, img in ((1, 0), (11, 1), (19, 2), (35, 3)):
        d.box_sprite(sid, img, CELL_W, CELL_H)
    # --- map objects (objects 30, 83, 87: jungle, mountain, rock) and walls (15..29) ---
    for oid, img in ((30, 5), (83, 6), (87, 4)):
        d.obj[oid] = [(d.element(img, 0, 0, CELL_W - 2, CELL_H - 2), 1, 1, 0, 1, 0)]
        d.size[oid] = (1, 1)
    wall = d.element(41, 0, 0, CELL_W - 4, CELL_H - 4)
    for oid in range(15, 30):
        d.obj[oid] = [(wall, 2, 2, 0, 1, 0)]
        d.size[oid] = (1, 1)

    # --- buildings 0..14: body in the side's colour, a mark in the kind's colour ---
    for t in range(15):
        k = bu_kind(t)
        w, h = BU_SIZE[k]
        body = d.element(28 if t < 8 else 29, 0, 0, w * CELL_W - 4, h * CELL_H - 4)
        mark = d.element(20 + k, 0, 0, 10, 8)
        d.obj[t] = [(body, 2, 2, 0, 1, 0), (mark, w * CELL_W // 2 - 5, h * CELL_H // 2 - 4, 0, 1, 0)]
        d.size[t] = (w, h)

    # --- units: one unit frame per type, every scenario of the type shows it ---
    dead = d.element(19, 0, 0, 8, 4)
    d.uframe[UNIT_TYPES] = [(dead, 11, 12, 0, 0)]
    for t in range(UNIT_TYPES):
        bw, bh = (10, 10) if t in INFANTRY else (18, 12)
        body = d.element(8, 0, 0, bw, bh)                    # image 8 turns into 9 for the enemy
        mark = d.element(UNIT_KIND_IMG[t], 0, 0, 4, 4)
        d.uframe[t] = [(body, (CELL_W - bw) // 2, (CELL_H - bh) // 2, 0, 0),
                       (mark, CELL_W // 2 - 2, CELL_H // 2 - 2, 0, 1)]
    owner = {}
    for t, row in enumerate(UN_TYPE_SCRIPTS):
        for base in row[:2] + row[3:]:
            for c in range(base, min(base + (16 if t < 4 else 8), 231)):
                owner.setdefault(c, t)
    for c in range(UNITS_COUNT):
        if c >= 231:
            d.scen[c] = [(UNIT_TYPES, 0, 0), (UNIT_TYPES, 0, 0)]
        else:
            t = owner[c] if c in owner else owner[max(k for k in owner if k <= c)]
            d.scen[c] = [(t, 0, 0)] * 2

    # --- life bars: sprites 1854..1867 (first part fixes life_x/life_y) and elements 1397.. ---
    for i, img in ((1397, 34), (1398, 35), (1399, 36), (1400, 40), (1401, 42), (1402, 40)):
        d.el[i] = (img, 0, 0, 20, 2, 0)
    for sid in range(1854, 1868):
        d.sprite(sid, [(d.element(IMG_FILL, 0, 0, 1, 1, COL_BLACK), 90 + 3, 60 - 3, 0)])
    # selection under own units (1811..1813), gathering mark, fog
    for sid in range(1811, 1815):
        d.sprite(sid, [(d.element(IMG_RECT, 0, 0, CELL_W - 2, CELL_H - 2, COL_GREEN), 90 + 1, 60 + 1, 0)])
    d.sprite(1830, [(d.element(IMG_RECT, 0, 0, 10, 10, COL_BLUE), 90 + 10, 60 + 5, 0)])
    d.sprite(1852, [(d.element(IMG_FILL, 0, 0, CELL_W, CELL_H, COL_BLACK), 90, 60, 0)])
    # radar points (4 own, 4 enemy), alert
    for k in range(9):
        d.sprite(ids['radar'] + k, [(d.element(8 if k < 4 else 9, 0, 0, 2, 2), 90, 60, 0)])

    # --- cursor and selection animations (246..269) ---
    def anim_box(aid, col, w=CELL_W, h=CELL_H, dx=0, dy=0, frames=1):
        e = d.element(IMG_RECT, 0, 0, w, h, col)
        d.anim[aid] = [(e, dx, dy, 0)] * frames
    anim_box(250, COL_GREEN)              # free cursor
    anim_box(251, COL_BLUE)               # on an own unit
    anim_box(252, COL_RED)                # on an enemy
    for a in (246, 247, 248, 249):
        anim_box(a, COL_BLUE, 10, 10, 10, 5, 4)
    for a in range(253, 270):
        anim_box(a, COL_GREEN, CELL_W - 4, CELL_H - 4, 2, 2, 2)
    d.sprite(1834, [(d.element(IMG_RECT, 0, 0, CELL_W, CELL_H, COL_GREEN), 0, 0, 0)])
    for sid in (1823, 1900, 1901):
        d.sprite(sid, [(d.element(IMG_RECT, 0, 0, 10, 10, COL_RED), 0, 0, 0)])
    # panel open/close animations, flashes
    d.anim[270] = [(0, 0, 0, 0)] * 2
    d.anim[271] = [(0, 0, 0, 0)] * 2
    for a in range(272, 294):
        d.anim[a] = [(0, 0, 0, 0)] * 2
    # campaign preview (294: stage 0, 295..297, 298 + level: the mission's map; s1 numbers them one
    # higher: ANIM_PERU 295, ANIM_MAP_TRANS 296.., ANIM_MAP_MISSION 299 + level)
    pv = 1 if v['name'] == 's1' else 0
    mapbox = d.element(IMG_RECT, 0, 0, 100, 60, COL_GREEN)
    dot = d.element(9, 0, 0, 6, 6)
    d.sprite(2145, [(mapbox, cx - 50, 60, 0)])        # drawn at (0, 0) by the menu
    d.sprite(2146, [(mapbox, -50, 0, 0)])             # drawn inside the mission panel
    for k in range(7):
        d.sprite(2147 + k, [(mapbox, -50, 0, 0), (dot, -40 + k * 12, 27, 0)])
    d.anim[294 + pv] = [(2145, 0, 0, 1)] * 10
    for a in range(295 + pv, 298 + pv):
        d.anim[a] = [(2146, 0, 0, 1)] * 5
    for a in range(298 + pv, 305 + pv):
        d.anim[a] = [(2146, 0, 0, 1)] * 5 + [(2147 + a - 298 - pv, 0, 0, 1)] * 5

    # --- shots, rockets, explosions ---
    shot = d.element(32, 0, 0, 2, 2)
    for sid in range(1277, 1437):
        d.sprite(sid, [(shot, 14, 9, 0)])
    for sid in range(1440, 1454):
        d.sprite(sid, [(d.element(42, 0, 0, 2, 2), 14, 9, 0)] if sid == 1440 else [(shot, 14, 9, 0)])
    for size, a in ((4, 18), (4, 21), (6, 15), (10, 11), (6, 25), (6, 26), (6, 27), (14, 32), (12, 35), (10, 37)):
        for k in range(a, a + 3):
            d.anim[k] = [(d.element(33, 0, 0, s, s), 15 - s // 2, 10 - s // 2, 0) for s in (size // 2, size, size // 2)]
    for a in range(39, 61):
        if a not in d.anim:
            d.anim[a] = [(d.element(33, 0, 0, 4, 4), 13, 8, 0)] * 2
    for a in list(range(0, 11)):
        d.anim[a] = [(d.element(40, 0, 0, 4, 4), 13, 8, 0)] * 2

    # --- minimap: cursor (offset 200), 4 corners, 4 borders, grid ---
    d.sprite(ids['mm_cursor'], [(d.element(IMG_RECT, 0, 0, 16, 12, COL_RED), 200 - 8, 200 - 6, 0)])
    for sid in range(ids['mm_corner'], ids['mm_corner'] + 4):
        d.sprite(sid, [(d.element(IMG_FILL, 0, 0, 2, 2, COL_BLUE), 90 - 1, 60 - 1, 0)])
    for sid in range(ids['mm_border'], ids['mm_border'] + 4):
        d.sprite(sid, [(d.element(IMG_FILL, 0, 0, 2, 2, COL_BLUE), 90 - 1, 60 - 1, 0)])

    # --- corners of a cell (top left, top right, bottom left, bottom right): the selected
    # building (own, enemy), the frame of a group and the place of a new building ---
    def corners(first, col):
        for k, (x, y) in enumerate(((0, 0), (CELL_W - 4, 0), (0, CELL_H - 4), (CELL_W - 4, CELL_H - 4))):
            d.sprite(first + k, [(d.element(IMG_FILL, 0, 0, 4, 4, col), x, y, 0)])
    corners(ids['sel_corner'], COL_BLUE)
    corners(ids['sel_corner_enemy'], COL_RED)
    corners(ids['bu_corner'], COL_GREEN)
    # group frame: top and bottom edge of a cell, left and right edge
    for k, (x, y, w, h) in enumerate(((0, 0, CELL_W, 1), (0, CELL_H - 1, CELL_W, 1), (0, 0, 1, CELL_H),
                                       (CELL_W - 1, 0, 1, CELL_H))):
        d.sprite(ids['sel_line'] + k, [(d.element(IMG_FILL, 0, 0, w, h, COL_BLUE), x, y, 0)])
    # more text above / below (text screens, with the machine's font)
    d.sprite(ids['arrow_up'], [(d.element(IMG_FILL, 0, 0, 8, 4, COL_GREEN), 0, 0, 0)])
    d.sprite(ids['arrow_down'], [(d.element(IMG_FILL, 0, 0, 8, 4, COL_GREEN), 0, 0, 0)])

    # --- building placement cells, no-energy mark, build icons ---
    d.box_sprite(ids['cell_free'], 34, CELL_W - 2, 2, 1, CELL_H - 3)
    d.box_sprite(ids['cell_busy'], 36, CELL_W - 2, 2, 1, CELL_H - 3)
    d.box_sprite(2046, 21, 6, 6, 12, 7)
    for k in range(16):
        d.box_sprite(ids['bu_icons'] + k, 20 + bu_kind(k), 16, 12)

    # --- menus: background, highlight 1902..1915 (drawn over the text: a frame) ---
    d.fill_sprite(ids['menu_back'], W, 24, COL_PANEL)
    mi = {'s0': 34, 's1': 40, 's2': 20}[v['name']]
    for sid in range(1902, 1916):
        d.sprite(sid, [(d.element(IMG_RECT, 0, 0, min(240, W - 60), mi - 4, COL_GREEN), (W - 60 - min(240, W - 60)) // 2, 60 - 5, 0)])
    # s1 draws one selection frame, sprite 1936, at (150, row - 52) (Render.renderMenu)
    if v['name'] == 's1':
        d.sprite(1936, [(d.element(IMG_RECT, 0, 0, 180, mi - 4, COL_GREEN), 0, 60 - 8 - 2, 0)])
    arrow = d.element(IMG_FILL, 0, 0, 8, 4, COL_GREEN)

    def O(child, x, y, kind, slot, pass_=2):
        return (child, x, y, kind, pass_, slot)
    hx = 0
    text_top, text_bot = -80, 100
    if v['name'] == 's2':
        text_top, text_bot = -70, 90
    # 139: menu lists and text screens (slots of Render.renderPanelMenu / renderPanelText)
    d.obj[139] = [
        O(d.fill_sprite(2140, W - 20, 20, COL_PANEL), -cx + 10, text_top - 24, 1, 0, 1),
        O(0, hx, text_top - 21, 0, 0), O(0, hx, text_top - 21, 1, 0),      # header text, sprite
        O(0, -cx + 20, text_top, 0, 1), O(0, -cx + 20, text_top, 0, 1),    # text area top
        O(0, cx - 20, text_bot, 0, 2),                                     # text area bottom
        O(arrow, -4, text_bot + 2, 0, 3), O(0, -4, text_bot + 2, 0, 3),     # more below
        O(arrow, -4, text_top - 6, 0, 4), O(0, -4, text_top - 6, 0, 4),     # more above
        O(0, 0, 0, 0, 5),
    ]
    # 140: dialog (speaker sprite, text area, more/less arrows, speaker rank/name/surname)
    d.obj[140] = [
        O(d.fill_sprite(2141, W - 20, 100, COL_PANEL), -cx + 10, -60, 1, 0, 1),
        O(0, -cx + 14, -56, 0, 0), O(0, -cx + 14, -56, 0, 0), O(0, -cx + 14, -56, 0, 0),
        O(0, -cx + 20, -30, 0, 1), O(0, cx - 20, 36, 0, 2),
        O(arrow, -4, 36, 0, 3), O(0, -4, 36, 0, 3), O(arrow, -4, -34, 0, 4), O(0, -4, -34, 0, 4),
        O(0, -cx + 40, -56, 0, 5), O(0, -cx + 70, -56, 0, 6), O(0, -cx + 110, -56, 0, 7),
    ]
    # 141: level statistics (menu 12) and preview title (menu 9)
    rows = []
    y = -60
    for slot, n in ((0, 2), (1, 2), (2, 1), (3, 2), (4, 1), (5, 2), (7, 2)):
        # label (centred) and figure; slots 2 and 4 add a right-aligned figure to the row above
        if slot in (2, 4):
            rows.append(O(0, cx - 20, y - 20, 0, slot))
            continue
        rows += [O(0, -cx + 60, y, 0, slot), O(0, cx - 20 if slot in (0, 5, 7) else 10, y, 0, slot)]
        y += 20
    d.obj[141] = [O(d.fill_sprite(2142, W - 20, 150, COL_PANEL), -cx + 10, -90, 1, 0, 1)] + rows + [
        O(0, 0, -86, 0, 6), O(0, 0, -70, 0, 6)]
    # 142: mission intro (map sprite and the preview animation)
    d.obj[142] = [O(d.fill_sprite(2143, W - 20, 110, COL_PANEL), -cx + 10, -60, 1, 0, 1),
                  O(0, 0, -50, 0, 0), O(0, 0, -50, 0, 0)]
    # 143: maps list (custom levels)
    d.obj[143] = [O(0, 0, -80, 0, 0)] + [
        O(d.element(IMG_RECT, 0, 0, min(240, W - 40), 18, COL_GREEN), -cx + 20, -60 + 22 * r, 0, r)
        for r in (1, 2, 3)] + [O(0, -cx + 24, -58 + 22 * r, 0, r) for r in (1, 2, 3)]
    # 144: soft keys at the bottom (origin at the bottom left corner). Render.renderPanelSoftkeys
    # draws for each key (slot 0 left, 1 right) item 0, a plate, item 1, the word, and item 2, the
    # flash of a press in a menu. The left word is OK (it selects in menus, confirms on a panel and
    # places a building), and its next sprite, drawn in play with no panel open and no building
    # to place, where a tap opens the pause menu, is PAUSE; the right one is BACK (the menu
    # before, or one step out of a rally point, a building to place or a group; in play with
    # none of them the code hides it and never draws its next sprite).
    btn = {b[0]: d.element(BUTTON_IMG, 0, i * BTN_H, BTN_W, BTN_H) for i, b in enumerate(BUTTONS)}
    plate = d.element(IMG_FILL, 0, 0, BTN_W + 4, BTN_H + 4, COL_PANEL)
    lplate, rplate, licon, ricon, lflash, rflash = SOFTKEY_IDS[v['name']]
    for sid in (lplate, rplate):
        d.sprite(sid, [(plate, -2, -2, 0)])
    d.sprite(licon, [(btn['ok'], 0, 0, 0)])
    d.sprite(licon + 1, [(btn['pause'], 0, 0, 0)])
    d.sprite(ricon, [(btn['back'], 0, 0, 0)])
    d.anim[lflash] = [(btn['ok_pressed'], 0, 0, 0)] * 4
    d.anim[rflash] = [(btn['back_pressed'], 0, 0, 0)] * 4
    # slot 15: the touch areas of the soft keys (Render.renderPanelSoftkeys: item 0 left, 1 right;
    # x, y from the layer, width and height from the element)
    sk_area = d.element(IMG_RECT, 0, 0, 60, 40, COL_BLACK)
    d.obj[144] = [O(sk_area, 0, -40, 0, 15), O(sk_area, W - 60, -40, 0, 15),
                  O(lplate, 4, -18, 0, 0), O(licon, 4, -18, 0, 0), O(lflash, 4, -18, 0, 0),
                  O(rplate, W - 44, -18, 0, 1), O(ricon, W - 44, -18, 0, 1), O(rflash, W - 44, -18, 0, 1)]
    # 133: top panel (units, power, money) and 134: groups
    # (s0 and s1 draw the figures with the machine's font a line high: the panel is 20 high and
    # the figures start 6 lower, right of the protection's count that these two variants draw
    # over the top left corner (GreatCanvas.paintDebugString); s2 draws at twice the size, where
    # 14 holds them)
    if v['name'] == 's2':
        top_h, ty, xu, xp, xm = 14, 1, 4, 60, cx + 30
    else:
        top_h, ty, xu, xp, xm = (20, 7, 104, 112, 194) if W < 400 else (20, 7, 110, 140, cx + 60)
    d.fill_sprite(1881, W, top_h, COL_PANEL)
    d.fill_sprite(1882, W, top_h, COL_PANEL)
    radar_area = d.element(IMG_RECT, 0, 0, 40, 20, COL_BLACK)
    d.obj[133] = [O(1881, 0, 0, 0, 5), O(radar_area, 0, 0, 0, 15),
                  O(0, xu, ty, 0, 0), O(0, xu, ty, 0, 0), O(0, xu, ty, 0, 0),
                  O(2046, xp, ty, 0, 1), O(0, xp, ty, 0, 1), O(0, xp + 20, ty, 0, 1),
                  O(0, xm, ty, 0, 2), O(0, xm, ty, 0, 2), O(0, xm, ty, 0, 2)]
    d.obj[134] = [O(0, 0, 0, 0, 6)]
    # 135..138: production, building and labs panels at the screen centre
    d.fill_sprite(2144, W - 40, 90, COL_PANEL)
    for t in range(14):                       # production icons 2160 + unit type
        d.sprite(2160 + t, [(d.element(8, 0, 0, 14, 14), -7, 0, 0), (d.element(UNIT_KIND_IMG[t], 0, 0, 6, 6), -3, 4, 0)])
    # slots: units 4 name, 5 icon, 6..10 figures, 11 progress; buildings 2 name, 3 icon, 4, 5
    # figures; 0 and 1 the arrows to the previous and next item
    larr = d.element(IMG_FILL, 0, 0, 6, 10, COL_GREEN)
    arrows = [O(larr, -cx + 24, -8, 0, 0), O(0, -cx + 24, -8, 0, 0), O(larr, cx - 30, -8, 0, 1), O(0, cx - 30, -8, 0, 1)]
    d.obj[135] = [O(2144, -cx + 20, -45, 1, 0, 1), O(0, 0, -42, 0, 4), O(2160, 0, -26, 0, 5),
                  O(0, -50, -8, 0, 6), O(0, 50, -8, 0, 7), O(0, -50, 10, 0, 8), O(0, 0, 10, 0, 9),
                  O(0, 50, 10, 0, 10), O(1402, -40, 32, 0, 11)] + arrows
    d.obj[136] = [O(2144, -cx + 20, -45, 1, 0, 1), O(0, 0, -42, 0, 2), O(ids['bu_icons'], -8, -24, 0, 3),
                  O(0, -40, 0, 0, 4), O(0, 40, 0, 0, 5)] + arrows
    # 137: labs (Render.renderPanelLabs): slot 2 the corners of the upgrade's text (TXT_UPGRADES +
    # item), 4 its price, 5 the progress bar (sprite, then the bar element); 0 and 1 the arrows
    d.obj[137] = [O(2144, -cx + 20, -45, 1, 0, 1), O(0, -cx + 30, -40, 0, 2), O(0, cx - 30, 0, 0, 2),
                  O(0, 0, 10, 0, 4), O(0, -40, 32, 0, 5), O(1402, -40, 32, 0, 5)] + arrows
    d.obj[138] = [O(2144, -cx + 20, -45, 1, 0, 1)] + [O(0, 0, -42 + 14 * k, 0, s) for k, s in enumerate(range(2, 8))] + arrows
    # 145: context button and counter for touch (Render.renderPanelContextTouch, at the bottom left
    # corner while a group is selected in play). s2 shows them in a row between the soft keys:
    # slot 0 the orders button, ORDERS; open, its sprite + context type (the number of orders) is
    # a plate under the orders; slot 1 the group: VIEW and the count of its units; slots 2 and 3
    # the open orders: item 0 the frame of the one that the keys choose, item 1 its word, 2 SIEGE
    # (the next element, MOBILE, where the group would leave siege mode), 3 MOVE. Slot 15 the touch
    # areas 2 (the orders button, which gives the siege order while they are open), 4 (MOVE: the
    # next tap on the map sends the group there), 6 (none) and 8 (VIEW: centres the view on the
    # group).
    d.obj[145] = [O(0, 0, 0, 0, 15)]
    if v['name'] == 's2':
        # SPR_PANEL_CONTEXT, SPR_SELECTION_CONTEXT (here a green frame, not the red one above),
        # SPR_UNIT_COUNT_FRAME_240
        ctx, sel, count = 1889, 1900, 1968
        x2, x4, x8, y = 62, 101, 140, -18
        assert btn['mobile'] == btn['siege'] + 1
        d.sprite(ctx, [(btn['orders'], 0, 0, 0)])
        for n in (1, 2):
            d.sprite(ctx + n, [(d.element(IMG_FILL, 0, 0, (n - 1) * (x4 - x2) + BTN_W + 4, BTN_H + 4, COL_BLUE), -2, -2, 0)])
        d.sprite(sel, [(d.element(IMG_RECT, 0, 0, BTN_W + 3, BTN_H + 3, COL_GREEN), -2, -2, 0)])
        d.sprite(count, [(btn['view'], 0, 0, 0)])
        area = d.element(IMG_RECT, 0, 0, BTN_W, 24, COL_BLACK)
        d.obj[145] = [O(ctx, x2, y, 0, 0), O(count, x8, y, 0, 1), O(0, x8 + 34, y + 3, 0, 1),
                      O(sel, x2, y, 0, 2), O(btn['siege'], x2, y, 0, 2), O(sel, x4, y, 0, 3), O(btn['move'], x4, y, 0, 3),
                      O(area, x2, -24, 0, 15), O(area, x4, -24, 0, 15), O(0, 0, 0, 0, 15), O(area, x8, -24, 0, 15)]
    return d


# ----------------------------------------------------------------------------------------------
def make_a(v, dialog_first):
    """/a: 139 misc blocks (u16 LE length + bytes) and 9 mission blocks (u16 LE count + s16 LE)."""
    B = {}

    # 0: route steps per octant (Ai.setRoute): (straight dx, dy, diagonal dx, dy)
    b = []
    for o in range(8):
        sx = 1 if o & 4 else -1
        sy = 1 if o & 2 else -1
        b += ([sx, 0] if o & 1 else [0, sy]) + [sx, sy]
    B[0] = b
    # 1: direction -> step dx (0..7) and dy (8..15); direction 0 is up, turning clockwise
    DX = [0, 1, 1, 1, 0, -1, -1, -1]
    DY = [-1, -1, 0, 1, 1, 1, 0, -1]
    B[1] = DX + DY
    # 2, 3: step (dx, dy in -1..1) -> direction; 2 is read at dx + dy * 3 + 4 (Ai.goAround),
    # 3 at (dx + 1) * 3 + dy + 1 (Ai.performPeople4)
    step_dir = {(DX[d], DY[d]): d for d in range(8)}
    B[2] = [step_dir.get((dx, dy), 0) for dy in (-1, 0, 1) for dx in (-1, 0, 1)]
    B[3] = [step_dir.get((dx, dy), 0) for dx in (-1, 0, 1) for dy in (-1, 0, 1)]
    # 4: 31x31 table for dx, dy in -15..15: distance << 3 | direction
    b = []
    import math
    for dy in range(-15, 16):
        for dx in range(-15, 16):
            dist = min(31, int(round(math.hypot(dx, dy))))
            if dx == 0 and dy == 0:
                dr = 0
            else:
                ang = math.degrees(math.atan2(dx, -dy)) % 360
                dr = int((ang + 22.5) // 45) % 8
            b.append(((dist << 3) | dr) - 256 if ((dist << 3) | dr) > 127 else (dist << 3) | dr)
    B[4] = b
    # 5: 21x21 distances in pixels for shots
    B[5] = [min(127, int(round(math.hypot(dx * 30, dy * 20) / 4))) for dy in range(21) for dx in range(21)]
    # 6, 7: fog opening row widths (square opening)
    B[6] = [31] * 31
    B[7] = [0] * 16
    # 8, 9: saved unit fields (none: the protection refuses saving anyway)
    B[8] = [0] * 72
    B[9] = [0] * 72
    # 10, 11: hash groups: first and last ids (units of clan 0, 1, buildings of clan 0, 1, mines)
    B[10] = [1, 51, 1, 51, 1]
    B[11] = [50, 100, 50, 100, 50]
    # 12: scroll offsets per direction (left, right, up, down)
    B[12] = [1, 0, -1, 0, 0, 1, 0, -1]
    # 13: flame area offsets per type (3 cells x 2)
    B[13] = [0, -1, 0, -2, 0, -3, 1, -1, 2, -2, 3, -3, 1, 0, 2, 0, 3, 0, 1, 1, 2, 2, 3, 3,
             0, 1, 0, 2, 0, 3, -1, 1, -2, 2, -3, 3, -1, 0, -2, 0, -3, 0, -1, -1, -2, -2, -3, -3]
    # 14: flame distortion: 100% scale (0..31) and no shear (32..63)
    B[14] = [100] * 32 + [0] * 32
    # 16: regeneration per clan (2 values each)
    # (ticks per hit point regained, by clan: infantry, vehicles; a divisor, never 0)
    B[16] = [40, 60, 40, 60]
    # 17..26: walking: pixel offsets within a cell per step, for speed classes 0..2
    steps_s, steps_d = [4, 6, 8], [6, 8, 10]
    xs, ys, xd, yd, st, dg, ms, md = [], [], [], [], [], [], [], []
    for n in steps_s:
        st.append(len(xs))
        half = (n + 1) // 2
        xs += [round(CELL_W * t / n) - (CELL_W if t >= half else 0) for t in range(n)]
        ys += [round(CELL_H * t / n) - (CELL_H if t >= half else 0) for t in range(n)]
        ms += list(range(n))
    for n in steps_d:
        dg.append(len(xd))
        half = (n + 1) // 2
        xd += [round(CELL_W * t / n) - (CELL_W if t >= half else 0) for t in range(n)]
        yd += [round(CELL_H * t / n) - (CELL_H if t >= half else 0) for t in range(n)]
        md += list(range(n))
    B[17], B[18], B[19], B[20], B[21], B[22] = xs, xd, ys, st, yd, dg
    B[23], B[24], B[25], B[26] = steps_s, steps_d, ms, md
    # 27..31: unit stats by type (Ai.un_data rows): speed class (1..2, also a divisor), sight,
    # armour, weapon reach, misc
    B[27] = [1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 2, 1, 2]
    B[28] = [1] * UNIT_TYPES
    B[29] = [1] * UNIT_TYPES
    B[30] = [5, 6, 5, 5, 7, 4, 6, 5, 5, 5, 6, 6, 5, 5, 7, 6, 5, 6, 5]
    B[31] = [1] * UNIT_TYPES
    # 32, 33: turning speed per unit part, turn steps for a difference of -7..7
    B[32] = [0, -1, -1] * UNIT_TYPES
    B[33] = [1, 1, 1, 1, -1, -1, -1, 0, 1, 1, 1, 1, -1, -1, -1]
    # 34: weapons of each unit type (3 parts; -1 none) -> weapon index 0..24
    B[34] = sum(([t, -1, -1] for t in range(UNIT_TYPES)), [])
    # 35..37: weapons: damage, range (cells), reload ticks
    NW = 25
    B[35] = [12, 12, 16, 16, 20, 14, 14, 24, 16, 20, 28, 20, 20, 24, 24, 28, 24, 20, 24, 16, 16, 16, 16, 16, 16]
    B[36] = [4, 4, 3, 3, 6, 2, 4, 4, 4, 4, 5, 5, 4, 4, 7, 5, 5, 5, 4, 5, 5, 5, 5, 5, 5]
    B[37] = [10] * NW
    B[38] = [8] * NW             # shot speed (divisor of the distance)
    B[39] = [0] * NW             # spread
    B[40] = [1] * NW             # turret tolerance
    B[41] = [0, 0] * 8           # death offsets
    # 42: unit max hit points (also build time and aim weight); 43, 44 score per kill / loss
    B[42] = [20, 20, 24, 24, 18, 24, 30, 45, 35, 40, 50, 40, 35, 45, 18, 50, 45, 40, 45]
    B[43] = [5] * UNIT_TYPES
    B[44] = [2] * UNIT_TYPES
    # 45..51: weapon animation and shot kind
    B[45] = [3] * NW
    B[46] = [0] * NW
    B[47] = [0] * NW
    B[48] = [0] * NW
    B[49] = [0] * NW
    B[50] = [0] * 32
    B[51] = [0] * 4
    # 52: unit type -> siege type (-1 none)
    B[52] = [-1] * UNIT_TYPES
    # 53..55: unit drawing layers
    B[53] = [0] * 8
    B[54] = [0, 1, 2, 0, 1, 2]
    B[55] = [0, 1, 2]
    # 56: hit area per unit type; 57: size class for marks; 58: siege class
    B[56] = [6, 6] * UNIT_TYPES
    B[57] = [0 if t in INFANTRY else 1 for t in range(UNIT_TYPES)]
    B[58] = [2] * UNIT_TYPES
    # 59..64: buildings 0..29 (8..14 enemy, 15.. walls): hit points, weapon, power, shot origin,
    # hit area, rubble
    bkind = [bu_kind(t) if t < 15 else 8 for t in range(30)]
    # (the enemy's buildings 8..14 are weaker, so that a few units take them in a short game)
    B[59] = [[200, 120, 150, 170, 150, 150, 120, 130, 100][k] if t < 8 or t >= 15 else 60
             for t, k in enumerate(bkind)]
    B[60] = [[-1, -1, -1, -1, -1, 20, -1, 21, -1][k] for k in bkind]
    B[61] = [[0, -6, 2, 3, 2, 1, 2, 1, 0][k] for k in bkind]
    B[62] = sum(([1, 1] for t in range(30)), [])
    B[63] = sum(([0, 0, BU_SIZE.get(k, (1, 1))[0], BU_SIZE.get(k, (1, 1))[1]] for k in bkind), [])
    B[64] = [0] * 30
    # 65: building sight by type (exactly 15, copied to Ai.bu_type_sight)
    B[65] = [[6, 4, 4, 4, 4, 6, 10, 7, 0][k] for k in bkind[:15]]
    # 66: key indexes of the bottom panel and context menu; 67: key -> group number
    # (entries 0..2 are the group keys shown on the bottom panel; a touch on the area of key
    # entry 3 opens the minimap: key 9 is the radar corner of the top panel, Render.renderPanelTop)
    B[66] = [1, 3, 7, 9, 1, 3, 7, 9, 0, 0, 0, 0]
    B[67] = [0, 1, 0, 2, 0, 0, 0, 3, 0, 4, 0, 0]
    # 68..72: explosions: damage, radius, falloff tables
    B[68] = [20, 30, 40]
    B[69] = [1, 1, 1]
    B[70] = [12, 6, 6, 3]
    B[71] = [12, 6, 6, 3]
    B[72] = [12, 6, 6, 3]
    # 73..78: minimap colours (R, G, B) of the 15 cell types; 76..78 explored but not seen
    mm = [(0x30, 0x80, 0x30), (0x40, 0x60, 0xFF), (0xFF, 0x30, 0x30), (0x40, 0x60, 0xFF), (0xFF, 0x30, 0x30),
          (0x80, 0x80, 0x80), (0x20, 0x50, 0x20), (0x30, 0x80, 0x30), (0x30, 0x80, 0x30), (0x30, 0x80, 0x30),
          (0x30, 0x80, 0x30), (0x30, 0x80, 0x30), (0x30, 0x80, 0x30), (0x30, 0x80, 0x30), (0, 0, 0)]
    for c in range(3):
        B[73 + c] = [m[c] for m in mm]
        B[76 + c] = [m[c] // 2 for m in mm]
    B[79] = list(range(15))

    # --- menus (80..91) ---
    menus, actions = build_menus(v['name'])
    items, first = [], []
    for m in range(MENU_IDS + 1):
        first.append(len(items))
        items += menus.get(m, {}).get('items', [])
    B[80] = items
    B[81] = first
    B[82] = [menus.get(m, {}).get('header', -1) for m in range(MENU_IDS)]
    B[83] = [actions.get(i, 0) for i in range(max(actions) + 1)]
    B[84] = [menus.get(m, {}).get('text', -1) for m in range(MENU_IDS)]
    B[85] = [menus.get(m, {}).get('back', -1) for m in range(MENU_IDS)]
    B[86] = [0] * MENU_IDS
    for blk, key in ((88, 'keep_back'), (89, 'is_text'), (90, 'lsk'), (91, 'rsk')):
        bits = [0] * ((MENU_IDS + 7) // 8)
        for m, d_ in menus.items():
            if d_.get(key, key in ('lsk', 'rsk')):
                bits[m >> 3] |= 1 << (m & 7)
        B[blk] = [x - 256 if x > 127 else x for x in bits]
    # 92: unit types on offer; 93: building types on offer (player)
    B[92] = list(range(14))
    B[93] = [1, 2, 3, 4, 5, 6, 7, 0]
    # 94: building type -> production set (0 buildings, 1 infantry, 2 vehicles; -1 none)
    B[94] = [[0, -1, 1, 2, -1, -1, -1, -1, -1][k] for k in bkind]
    # 95..106: production sets: item list and page starts
    B[95], B[96] = list(range(8)), [0, 8]
    B[97], B[98] = [0, 2, 4, 5], [0, 4]
    B[99], B[100] = [7, 9, 11, 13], [0, 4]
    for k in range(101, 107):
        B[k] = [0, 0]
    # 107, 108: enemy base building lists
    B[107] = [0, 1, 2, 3]
    B[108] = [0, 4, 4, 4, 4]
    # 109: building type -> clan
    B[109] = [0] * 8 + [1] * 7
    B[118] = []
    B[119] = []
    # 124, 125: production and building icons
    B[124] = list(range(14))
    B[125] = list(range(16))
    # 126: flash lengths
    B[126] = [4] * 16
    # 127, 128: upgrades made / forbidden per level (6 bytes x 8 levels)
    B[127] = [0] * 48
    B[128] = [0] * 48
    # 129: first production page per level
    B[129] = [0] * 8
    # 130..132: per rank: unit limit, building limit, highest level
    B[130] = [20, 30, 40]
    B[131] = [15, 20, 25]
    B[132] = [2, 4, 6]
    if v['name'] == 's2':
        # s2 reports each rank to the game center (Render.saveSettings); its first rank comes with
        # mission 1, the one mission that it plays without the product
        B[132] = [0, 2, 6]

    o = bytearray()
    total = 0
    for i in range(139):
        data = B.get(i, [])
        total += len(data)
        o += struct.pack('<H', len(data)) + bytes(sb(x) & 0xFF for x in data)
    assert total + 33 + 10 + 32 + 10 + 95 <= 5500, total

    # mission blocks
    M = {}
    M[0] = [int(1000 * math.tan(math.radians(11.25 + 22.5 * k))) if k < 4 else 32000 for k in range(16)]
    M[1] = list(M[0])
    M[2] = [1001, 1100, 1101, 1200]
    # 3: minimap thresholds of map_dynamic values (rising): fog, enemy buildings, own buildings,
    # ... , units, free, objects
    M[3] = [-101, -51, -1, 0, 50, 100, 120, 124, 125, 126, 127, 1000, 1100, 1200, 32000]
    M[4] = [0] * 8
    M[5] = [[50, 60, 70, 80, 90, 80, 100, 200, 150, 180, 250, 220, 170, 240, 90, 250, 240, 220, 200][t]
            for t in range(UNIT_TYPES)]
    M[6] = [[400, 150, 200, 300, 250, 150, 200, 200, 50][k] for k in bkind]
    M[7] = [100] * 48
    M[8] = [0] * 8
    for i in range(9):
        data = M[i]
        o += struct.pack('<H', len(data)) + b''.join(struct.pack('<h', x) for x in data)

    # /d: 4 ignored bytes, 33 dialog starts, 32 per-dialog bytes, 95 phrase speakers
    starts = [dialog_first[d_] for d_ in range(32)] + [None]
    last = max(v_ for v_ in dialog_first.values()) + (1 if max(dialog_first) == 31 else 0)
    starts[32] = last + 1
    # speaker of each phrase: one per dialog, so that fire steps through its lines
    speaker = [max(d_ for d_ in range(32) if starts[d_] <= p) % 4 for p in range(95)]
    dd = bytes(4) + bytes(starts) + bytes(32) + bytes(speaker)
    return bytes(o), dd


# menus: id -> items (STR ids), header (STR id), text (TXT id, menus >= 19 add 12), back action,
# flags. Item targets are kept per STR id in ACTIONS (a STR id names one action everywhere).
MENU_IDS = 120
ACTIONS = {
    0: -2,    # Continue
    1: 10,    # New game -> difficulty
    2: 14,    # Help -> help topics
    3: 3,     # About
    4: -4,    # More games (hidden row of the main menu)
    5: 4,     # Campaign
    6: 5,     # Custom levels
    7: 11,    # Settings
    8: -5,    # Exit
    9: 28, 10: 28, 11: 28,   # difficulties -> tutorial question
    12: -6,   # Start mission
    13: 6,    # Load map
    14: 7,    # Select map
    15: -8,   # Sound on/off
    17: -9,   # Speed
    20: -7,   # Resume
    21: 19,   # Save game -> the question whether to save
    22: 17,   # Objectives
    23: 0,    # Main menu
    24: 0,    # Yes (sound question)
    25: 16,   # Briefing -> mission intro
    26: 15,   # Legend
    27: 13,   # Controls (help page)
    28: 9,    # Next -> next mission's preview
    29: 9,    # Retry
    31: 12,   # Go on -> statistics
    32: 0,    # Finish
    33: 9,    # Tutorial: yes
    36: 13,   # Help topic
    45: 101,  # Achievements (s2 only: the game center's achievements, see build_menus)
    47: 31,   # Leaderboards (s2 only)
    46: -3,   # OK (save the game; the protection may refuse it, Render.saveGame)
}
# help topics: STR 114..124 name the help texts TXT 1..11 (menu 14 opens text row + 1)
HELP_TOPICS = list(range(114, 125))
ACTIONS.update({t: 13 for t in HELP_TOPICS})


def build_menus(variant):
    M = {
        0: dict(items=[5, 6, 7, 2, 3, 4, 8], header=48),
        1: dict(items=[20, 22, 21, 7, 2, 23], header=43, back=-2),
        2: dict(items=[], header=44, is_text=True, back=-2),
        3: dict(items=[], header=3, text=0, is_text=True, back=0),
        4: dict(items=[0, 1], header=5, back=0),
        9: dict(items=[25], header=37, back=0, keep_back=False),
        10: dict(items=[9, 10, 11], header=34, back=0),
        11: dict(items=[15, 17], header=7, back=0),
        12: dict(items=[28], header=30, back=-1),
        13: dict(items=[], header=2, text=-1, is_text=True, back=14),
        14: dict(items=HELP_TOPICS + [26], header=36, back=0),
        15: dict(items=[], header=26, text=0, is_text=True, back=14),
        16: dict(items=[12], header=37, back=9),
        17: dict(items=[], header=22, is_text=True, back=-2),
        19: dict(items=[46], header=21, text=19 - 19, is_text=True, back=1),
        18: dict(items=[], header=-1, back=-2),
        # menus 19..28 show text m - 7 (entry m - 19, plus 12) under header m
        25: dict(items=[31], header=38, text=25 - 19, is_text=True, back=-1, rsk=False),
        26: dict(items=[29, 23], header=42, text=26 - 19, back=0, rsk=False),
        27: dict(items=[24], header=35, text=27 - 19, is_text=True, back=0),
        28: dict(items=[33], header=33, text=28 - 19, is_text=True, back=9),
        47: dict(items=[32], header=32, text=22 - 12, is_text=True, back=0, rsk=False),
    }
    # MENU_HC_QUESTION (Render: 101 in s0 and s1, 103 in s2) shows the text of a dialog window
    # (rank-up, questions): a text menu
    M[103 if variant == 's2' else 101] = dict(items=[], is_text=True, lsk=False, rsk=False)
    # MENU_HC_CUSTOM_MENU (105 in s2, 103 in the others), the custom-levels menus, draws its title
    # (Render.strHCCustomMenuHeader, e.g. "Select map") only where block 82 gives it a header; its
    # soft keys follow its own flags, not blocks 90 and 91
    M[105 if variant == 's2' else 103] = dict(items=[], header=6)
    actions = ACTIONS
    if variant == 's2':
        # s2 shows the game center's achievements as menu 101 and its leaderboards as menu 31
        # (Render.renderMenu); the main menu links to them ("More games" stays the row before
        # "Exit": the main menu hides that row when there is no link)
        M[0]['items'] = [5, 6, 7, 45, 47, 2, 3, 4, 8]
    return M, actions


# ----------------------------------------------------------------------------------------------
def make_ml():
    """/ml: one location. Ground tiles 0..3 (3 water, not passable), map objects from 4 on."""
    o = Out()
    o.s8(1)
    loc = [1, 11, 19, 35, 87, 30, 83]
    o.s16(len(loc))
    for x in loc:
        o.s16(x)
    off = [0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 6] + [0] * 14
    # [0..5]: ranges of randomised ground tiles; [13]: first impassable tile; [14]: first map
    # object; [15]: end of the blocking objects (rock, jungle)
    for x in off:
        o.s16(x)
    return bytes(o.b)


# missions: size, own buildings, enemy buildings, obstacles (rocks), script
MISSIONS = [
    dict(w=16, h=16, own=[(0, 1, 1), (1, 1, 5), (2, 5, 1), (4, 4, 5)], enemy=[(8, 12, 12), (10, 12, 9)],
         rocks=[(8, y) for y in range(4, 11)], dialog=True),
    dict(w=18, h=16, own=[(0, 1, 1), (2, 5, 1), (3, 1, 5)], enemy=[(8, 14, 12), (10, 14, 9)],
         rocks=[(9, y) for y in range(2, 9)], dialog=True),
    dict(w=20, h=16, own=[(0, 1, 1), (2, 5, 1)], enemy=[(8, 16, 12), (10, 16, 9), (13, 12, 12)],
         rocks=[(10, y) for y in range(5, 12)], dialog=True),
    dict(w=20, h=18, own=[(0, 1, 1), (2, 5, 1)], enemy=[(8, 16, 14), (11, 12, 14)],
         rocks=[(x, 8) for x in range(4, 12)], dialog=True),
    dict(w=22, h=18, own=[(0, 1, 1), (2, 5, 1), (3, 1, 5)], enemy=[(8, 18, 14), (10, 18, 10), (14, 15, 14)],
         rocks=[(11, y) for y in range(3, 13)], dialog=True),
    dict(w=22, h=20, own=[(0, 1, 1), (2, 5, 1)], enemy=[(8, 18, 16), (10, 14, 16)],
         rocks=[(x, 10) for x in range(6, 16)], dialog=True),
    dict(w=24, h=20, own=[(0, 1, 1), (2, 5, 1), (3, 1, 5)], enemy=[(8, 20, 16), (10, 20, 12), (11, 16, 16)],
         rocks=[(12, y) for y in range(4, 14)], dialog=True),
]
# final dialog of each level, counted from its first dialog (D0_DIALOG_FINAL 5 = 1 + 4, ...)
FINAL_DIALOG = [4, 2, 2, None, 4, None, None]


def make_map(n):
    m = MISSIONS[n]
    o = Out()
    o.s8(-1)                            # terrain follows inline
    w, h = m['w'], m['h']
    o.u8(w)
    o.u8(h)
    o.u8(0)                             # location 0
    runs = []
    for y in range(h):
        for x in range(w):
            t = 1 if (x + y) % 7 == 0 else 0
            if runs and runs[-1][1] == t and runs[-1][0] < 255:
                runs[-1][0] += 1
            else:
                runs.append([1, t])
    o.u16(len(runs))
    for c, t in runs:
        o.u8(c)
        o.u8(t)
    rocks = m['rocks']
    o.u16(len(rocks))
    for x, y in rocks:
        o.u8(0)                         # map object 0 = location entry 4 (rock)
        o.u8(x)
        o.u8(y)
    # per row, 32-cell words: bit 31 - (x mod 32) set keeps what the cell holds (the obstacles),
    # clear makes it free ground
    blocked = set(rocks)
    for y in range(h):
        for k in range((w - 1) // 32 + 1):
            word = 0
            for x in range(k * 32, min(w, k * 32 + 32)):
                if (x, y) in blocked:
                    word |= 1 << (31 - (x - k * 32))
            o.u32(word)
    bus = [(t, x, y) for t, x, y in m['own']] + [(t, x, y) for t, x, y in m['enemy']]
    o.u8(len(bus))
    for t, x, y in bus:
        o.u8(t)
        o.u8(x)
        o.u8(y)
        o.u8(0)                         # base slot 0
    # base areas per clan and kind: clan 1 base 0 covers the enemy's corner
    for clan in range(2):
        for kind in range(3):
            if clan == 1 and kind == 0:
                o.u8(1)
                for x in (w // 2, h // 2, w - w // 2, h - h // 2):
                    o.u8(x)
            else:
                o.u8(0)
    for _ in range(3):                  # mine areas
        o.u8(0)
    for _ in range(3):                  # wall areas
        o.u8(0)
    for _ in range(3):                  # rally points: count 0, 0 bytes, 1 offset
        o.u8(0)
        o.u8(0)
        o.u8(0)
    for _ in range(3):                  # gather points
        o.u8(0)
    for _ in range(3):                  # base areas
        o.u8(0)
    # script: [cmd, p1..p5]; 25 SET_LOST (p1*10, p2*10 starting money, p3 condition 1: the
    # level is lost when no own command centre is left),
    # 24 SET_WIN (p3 condition 1: won when no enemy command centre is left; the enemy's AI
    # rebuilds its other buildings while it has one), 28 dialog, 29 objectives
    # (p4 x 10 ticks after the previous command); the dialog, objective and final dialog ids are
    # counted from the level's first dialog (ConstText D<n>_..., Render.levelInit_c dialog_off_)
    script = [[25, 100, 100, 1, 0, 0], [24, 0, 0, 1, 0, 0], [28, 0, 0, 0, 0, 0], [29, 0, 0, 1, 0, 0]]
    if FINAL_DIALOG[n] is not None:
        script.append([34, 0, 0, FINAL_DIALOG[n], 0, 0])
    o.u8(len(script))
    for r in script:
        for x in r:
            o.u8(x)
    return bytes(o.b)


# ----------------------------------------------------------------------------------------------
def buttons_png(words, scale):
    w, h = BTN_W * scale, BTN_H * scale
    pix = []
    for _, word, bg, fg, *ww in BUTTONS:
        cell = [[bg] * w for _ in range(h)]
        draw_word(cell, words[word], 0, 0, (ww or [BTN_W])[0] * scale, h, fg, scale)
        pix += cell
    return pix_png(pix)


def make_i0(scale, words):
    o = bytearray()
    for k in range(43):
        p = buttons_png(words, scale) if k == BUTTON_IMG else solid_png(IMG_SIZE * scale, IMG_SIZE * scale, IMAGES[k])
        o += struct.pack('>I', len(p))[1:] + p
        o += b'\x00\x00\x00'            # no alpha mask
    o += b'\xff'
    return bytes(o)


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else 'assets'
    texts, dialog_first = read_texts()
    words = read_words()
    for name, v in VARIANTS.items():
        v = dict(v, name=name)
        d = os.path.join(out, name)
        write(os.path.join(d, v['text_file']), text_file(texts))
        a, dd = make_a(v, dialog_first)
        write(os.path.join(d, 'a'), a)
        write(os.path.join(d, 'd'), dd)
        write(os.path.join(d, 'd0'), make_d0(v).build())
        write(os.path.join(d, 'ml'), make_ml())
        for n in range(7):
            write(os.path.join(d, 'mi%d' % n), make_map(n))
        write(os.path.join(d, 'i0'), make_i0(v['img_scale'], words))
        tones = (wav_tone(), wav_tone(523), midi_tone())
        for fname, data in zip(v['sounds'], tones if name != 's2' else (midi_tone(),) * 3):
            write(os.path.join(d, fname), data)
        if name == 's2':
            # the main menu draws the link at (363, h / 2 + 70) of its buffer, which shows 30, 20
            # px up and left of it, and GreatCanvas tests taps at those numbers on the screen:
            # a 100 x 40 button shows a part that takes the tap (around 390, 500 at 480 x 800)
            write(os.path.join(d, 'btn_link.png'), text_png('GAME CENTER', 100, 40, 0xFFFFFF, 0x2840A0, 1))
            write(os.path.join(d, 'splash.png'), text_png('STRATEGY', 240, 160, 0xFFFFFF, 0x182028, 3))


if __name__ == '__main__':
    main()
