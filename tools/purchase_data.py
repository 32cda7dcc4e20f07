#!/usr/bin/env python3
"""Writes the purchase data the game reads (kept out of the build):
src/main/resources/bin/l1.bin  - ids, prices (SMS per purchase point) and the ten purchase prompts,
                                 laid out as GameState.loadConfig reads it (big-endian, writeUTF);
                                 no SMS numbers (their count is 0).
src/main/resources/l2.bin      - one line that fails GameState.mread's checksum, so the prices and
                                 prompts of l1.bin stay in force.
Run from the project root: python3 tools/purchase_data.py"""
import struct

def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b

def ints(values):
    return struct.pack('>i', len(values)) + b''.join(struct.pack('>i', v) for v in values)

def utfs(values):
    return struct.pack('>i', len(values)) + b''.join(utf(v) for v in values)

# SMS messages per purchase point 0-9; an 'S' in a prompt shows the first digit of its price
prices = [1, 1, 1, 1, 1, 1, 2, 1, 1, 2]
texts = [
    'Gửi S tin nhắn để mở khóa trò chơi đầy đủ?',
    'Gửi S tin nhắn để nhận gói quà tân thủ?',
    'Gửi S tin nhắn để nhận gói trang bị?',
    'Gửi S tin nhắn để nhận 5 bình hồi phục?',
    'Gửi S tin nhắn để nhận 10 điểm kỹ năng?',
    'Gửi S tin nhắn để nhận gói vàng?',
    'Gửi S tin nhắn để mở khóa các cửa ải tiếp theo?',
    'Gửi S tin nhắn để hồi sinh tại chỗ, hồi đầy máu và nhận 5000 vàng?',
    'Gửi S tin nhắn để nâng giới hạn cấp độ?',
    'Gửi S tin nhắn để kích hoạt võ tướng này?',
]
for t in texts:
    assert t.count('S') == 1, t
# '#' = none; 1, 5, 7 and 9 are the addresses the game hands platformRequest (game centre, exit,
# the two recommendation pages), 8 and 10 the texts of those pages
site = 'http://127.0.0.1:8089/'
recommend = ['#', site + 'game-centre', '#', '#', '#', site + 'more-games', '#', site + 'new-games',
             'Trò chơi mới sẽ sớm có mặt tại đây.', site + 'top-games',
             'Hãy quay lại sau để xem thêm trò chơi hay.']

data = b''.join([
    utf('1001'), utf('2001'), utf('3001'),  # cpID, gameID, channelID
    utfs([]),            # numbers
    utfs([]),            # passwords
    utfs([]),            # channels
    utfs([]),            # contents
    ints([1]),           # priceValues (>0: prices go into the prompts)
    ints(prices),        # prices
    ints([]),            # doIndex
    struct.pack('>i', 10) + bytes([1] * 10),  # boolValid
    struct.pack('>i', 0),  # results
    utfs([]),            # services
    utfs([]),            # updates
    utfs(texts),         # purchase prompts 0-9
    utfs([]),            # extra strings
    utfs(recommend),
    struct.pack('>i', 0),  # channelFlag
])
open('src/main/resources/bin/l1.bin', 'wb').write(data)

line = b'l2 placeholder: no price data'
# mread: the first and last three bytes are the key, the payload ends with a 5-byte XOR checksum
payload = line[3:-3]
body, tail = payload[:-5], payload[-5:]
check = bytearray(5)
for i, b in enumerate(body):
    check[i % 5] ^= b
assert bytes(check) != tail, 'the placeholder must fail the checksum'
open('src/main/resources/l2.bin', 'wb').write(line + b'\n')
