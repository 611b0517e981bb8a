#!/usr/bin/env python3
"""Stand-in for the league's HTTP service and its banner (ad) service.

The real service can't be had, so this small program answers every command the app sends
(shared/protocol.md) on 127.0.0.1 port 80, computing each reply from stubs/data/league.json and
the request's parameters. The banner service is a plain stand-in in the same program.

    python3 stubs/league_service.py [--port N]

Exits quietly when something already listens on the port, so `mvn test` can start it every time.
"""
import gzip
import json
import os
import socket
import struct
import sys
import threading
import zlib
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'league.json'), encoding='utf-8'))
TEAMS = {t['id']: t for t in DATA['equipos']}
PLAYERS = {p['id']: p for p in DATA['jugadores']}
STATUS = json.dumps([DATA['status']])
BATTING = ['VB', 'C', 'H', 'CI', 'HR', 'BR', 'BB', 'K']
PITCHING = ['JG', 'JP', 'IP', 'CL', 'BB', 'K']
trivia_turn = {}
lock = threading.Lock()


def png(rgb, size=32):
    """A small solid-colour PNG."""
    raw = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def reply(*tokens):
    return '~'.join([STATUS] + [json.dumps(t) for t in tokens])


def season_key(q):
    return q.get('temporada', ''), q.get('periodo', '')


def season_of(item):
    return item['temporada'], item['periodo']


def seasons():
    return [{'temporada': s['temporada'], 'periodo': s['periodo']} for s in DATA['temporadas']]


def season_teams(key):
    for s in DATA['temporadas']:
        if season_of(s) == key:
            return [{'id': i, 'nombre': TEAMS[i]['nombre']} for i in s['equipos']]
    return []


def innings_to_outs(ip):
    whole, _, part = str(ip).partition('.')
    return int(whole) * 3 + int(part or 0)


def era(cl, ip):
    outs = innings_to_outs(ip)
    return '%.2f' % (cl * 27.0 / outs) if outs else '0.00'


def avg(h, vb):
    return ('%.3f' % (float(h) / vb)).lstrip('0') if vb else '.000'


def runs(game, side):
    return sum(inning[side] for inning in game['innings'] if len(inning) > side)


def hits(game, team):
    return sum(b.get('h', 0) for b in game['box'] if b['equipo'] == team and b['tipo'] == '1')


def record(key):
    """Won and lost games of each team in the season's finished games."""
    rec = {t['id']: [0, 0] for t in season_teams(key)}
    for g in DATA['juegos']:
        if season_of(g) == key and g['status'] == 'FINALIZADO':
            vis, home = runs(g, 0), runs(g, 1)
            winner, loser = (g['visitante'], g['home']) if vis > home else (g['home'], g['visitante'])
            rec.setdefault(winner, [0, 0])[0] += 1
            rec.setdefault(loser, [0, 0])[1] += 1
    return rec


def game_json(g, rec):
    started = g['status'] != 'NO INICIADO'
    bases = g.get('bases', ['', '', ''])
    y, m, d = g['fecha'].split('-')
    return {'idGame': g['id'], 'fecha': '%s-%s-%s' % (d, m, y), 'horaini': g['horaini'], 'horafin': g['horafin'],
            'estadium': g['estadium'], 'ciudad': g['ciudad'], 'resenapre': g['resenapre'], 'resenapost': g['resenapost'],
            'idVisitante': g['visitante'], 'nbVisitante': TEAMS[g['visitante']]['nombre'],
            'caVisitante': runs(g, 0) if started else -1, 'ganv': rec[g['visitante']][0], 'perv': rec[g['visitante']][1],
            'idHomeClub': g['home'], 'nbHomeClub': TEAMS[g['home']]['nombre'],
            'caHomeClub': runs(g, 1) if started else -1, 'ganh': rec[g['home']][0], 'perh': rec[g['home']][1],
            'status': g['status'], 'info': g['info'], 'primera': bases[0], 'segunda': bases[1], 'tercera': bases[2],
            'inning': str(len(g['innings']))}


def line_of(player, key):
    for line in player['lineas']:
        if season_of(line) == key:
            return line
    return None


def stat_value(line, campo):
    if campo == 'AVE':
        return float(line['H']) / line['VB'] if line['VB'] else 0.0
    if campo == 'EFE':
        return float(era(line['CL'], line['IP']))
    return line.get(campo)


def show_value(line, campo):
    if campo == 'AVE':
        return avg(line['H'], line['VB'])
    if campo == 'EFE':
        return era(line['CL'], line['IP'])
    return str(line[campo])


def career(player, pitcher):
    total = {}
    for line in player['lineas']:
        for f in (PITCHING if pitcher else BATTING):
            if f == 'IP':
                total['outs'] = total.get('outs', 0) + innings_to_outs(line['IP'])
            elif f in line:
                total[f] = total.get(f, 0) + line[f]
    if pitcher:
        total['IP'] = '%d.%d' % divmod(total.pop('outs', 0), 3)
    return total


def card_line(player, line, pitcher, fuente):
    item = {'#': int(player['Numero']), 'jugador': player['NombreCompleto'], 'BB': str(line.get('BB', 0)),
            'K': str(line.get('K', 0)), 'biografia': player['biografia'], 'posicion': player['Pos'], 'fuente': fuente}
    if pitcher:
        item.update({'JG': str(line['JG']), 'JP': str(line['JP']), 'IP': line['IP'], 'CL': str(line['CL']),
                     'EFE': era(line['CL'], line['IP'])})
    else:
        item.update({'VB': str(line['VB']), 'C': str(line['C']), 'H': str(line['H']), 'CI': str(line['CI']),
                     'AVE': avg(line['H'], line['VB'])})
    return item


def cmd_start(q):
    brand = q.get('devicebrand', '')
    if brand in DATA['marcas_no_autorizadas']:
        return json.dumps([{'code': '98', 'message': 'Fabricante no autorizado.'}])
    cur = DATA['temporada_actual']
    banner = DATA['banner']
    parametros = [{'id': 'temporada', 'valor': cur['temporada']}, {'id': 'periodo', 'valor': cur['periodo']},
                  {'id': 'banner_server', 'valor': banner['servidor']}, {'id': 'banner_init_delay', 'valor': banner['init_delay']},
                  {'id': 'banner_periodo', 'valor': banner['periodo']}, {'id': 'banner_status', 'valor': banner['status']}]
    usuario = [{'email': q.get('email', ''), 'temporada': cur['temporada'], 'periodo': cur['periodo'], 'in_update': 'N',
                'f_ing': date.today().isoformat(), 'in_activo': 'S', 'f_ing_trivia': '', 'tx_notificacion': DATA['notificacion']}]
    teams = season_teams(season_of(cur))
    return '~'.join([json.dumps(parametros), json.dumps(usuario), json.dumps(teams), json.dumps(DATA['tipos_jugador']),
                     json.dumps(DATA['categorias']), json.dumps([str(t['id']) for t in teams]), json.dumps(seasons())])


def cmd_fechas(q):
    key = season_key(q)
    days = {g['fecha'] for g in DATA['juegos'] if season_of(g) == key}
    if q.get('tipo') == 'N':
        first, last = (min(days), max(days)) if days else ('', '')
        days = {n['fecha'] for n in DATA['notas'] if first <= n['fecha'] <= last}
    return reply([{'fecha': d} for d in sorted(days)])


def cmd_notas(q):
    return reply([{'id': n['id'], 'titulo': n['titulo'], 'texto': n['texto'], 'fuente': n['fuente'], 'fec_ing': n['fecha']}
                  for n in DATA['notas'] if n['fecha'] == q.get('fecha')])


def cmd_trivia(q):
    level = int(q.get('complejidad', '1'))
    questions = [{k: t[k] for k in ('id', 'pregunta', 'op1', 'op2', 'op3', 'op4', 'respuesta')}
                 for t in DATA['trivia'] if t['nivel'] == level]
    with lock:
        turn = trivia_turn.get(level, 0)
        trivia_turn[level] = turn + 1
    if questions:
        turn %= len(questions)
        questions = questions[turn + 1:] + questions[:turn + 1]
    return reply(questions)


def cmd_equipos(q):
    return reply(season_teams(season_key(q)))


def cmd_roster(q):
    key, team = season_key(q), int(q.get('idEquipo', '0'))
    players = []
    for p in DATA['jugadores']:
        line = line_of(p, key)
        if line and line['equipo'] == team:
            item = {k: p[k] for k in ('Jugador', 'NombreCompleto', 'Pos', 'grupo', 'Mano_batea', 'Mano_lanza',
                                      'Alto', 'Peso', 'Edad', 'Ciudad', 'Pais', 'Numero')}
            item['id'] = p['id']
            players.append(item)
    feed = [{'fecha': m['fecha'], 'msg': m['msg']} for m in DATA['mensajes'] if m['equipo'] == team]
    return reply(players, feed)


def cmd_detalle_jugador(q):
    player = PLAYERS.get(int(q.get('idJugador', '0')))
    if not player:
        return reply([])
    pitcher = q.get('posicion', '').upper() == 'P'
    items = []
    line = line_of(player, season_key(q))
    if line:
        items.append(card_line(player, line, pitcher, 'TR'))
    items.append(card_line(player, career(player, pitcher), pitcher, 'CR'))
    return reply(items)


def cmd_posiciones(q):
    rec = record(season_key(q))
    table = sorted(rec.items(), key=lambda r: (-(r[1][0] / float(max(1, sum(r[1])))), r[1][1], TEAMS[r[0]]['nombre']))
    lw, ll = table[0][1] if table else (0, 0)
    rows = []
    for team, (w, l) in table:
        behind = ((lw - w) + (l - ll)) / 2.0
        rows.append({'Id': team, 'Equipo': TEAMS[team]['nombre'], 'ju': str(w + l), 'gan': str(w), 'per': str(l),
                     'Dif': '-' if behind == 0 else '%.1f' % behind})
    return reply(rows)


def cmd_lideres(q):
    key, campo = season_key(q), q.get('campo', '')
    pitcher = q.get('idTipoJugador') == '2'
    ranked = []
    needed = {'AVE': 'VB', 'EFE': 'IP'}.get(campo, campo)
    for p in DATA['jugadores']:
        line = line_of(p, key)
        if line and (p['Pos'] == 'P') == pitcher and needed in line:
            ranked.append((stat_value(line, campo), p, line))
    if not ranked:
        return STATUS
    ranked.sort(key=lambda r: r[0], reverse=campo != 'EFE')
    return reply([{'pos': str(i + 1), 'idJugador': p['id'], 'nbJugador': p['Jugador'], 'idEquipo': line['equipo'],
                   'nbEquipo': TEAMS[line['equipo']]['nombre'], 'campo': campo, 'valor': show_value(line, campo)}
                  for i, (_, p, line) in enumerate(ranked)])


def cmd_estadisticas(q):
    key, team, pitcher = season_key(q), int(q.get('idEquipo', '0')), q.get('idTipoJugador') == '2'
    rows = []
    for p in DATA['jugadores']:
        line = line_of(p, key)
        if not line or line['equipo'] != team or (p['Pos'] == 'P') != pitcher:
            continue
        row = {'#': p['Numero'], 'nbJugador': p['Jugador']}
        if pitcher:
            row.update({'g': str(line['JG']), 'p': str(line['JP']), 'inn': line['IP'], 'cl': str(line['CL']),
                        'bb': str(line['BB']), 'so': str(line['K']), 'era': era(line['CL'], line['IP'])})
        else:
            row.update({'vb': str(line['VB']), 'ca': str(line['C']), 'h': str(line['H']), 'ci': str(line['CI']),
                        'hr': str(line['HR']), 'br': str(line['BR']), 'ave': avg(line['H'], line['VB'])})
        rows.append(row)
    return reply(rows)


def cmd_juegos(q):
    key = season_key(q)
    if 'fecha' in q:
        games = [g for g in DATA['juegos'] if season_of(g) == key and g['fecha'] == q['fecha']]
    else:
        team = int(q.get('idEquipo', '0'))
        games = [g for g in DATA['juegos'] if season_of(g) == key and team in (g['visitante'], g['home'])]
    rec = record(key)
    return reply([game_json(g, rec) for g in games])


def cmd_resultado(q):
    game = next((g for g in DATA['juegos'] if g['id'] == q.get('idJuego')), None)
    if game is None:
        return reply([], [], {'info_pitcher': ''})
    vis, home = game['visitante'], game['home']
    totals = {'to_ca_vis': str(runs(game, 0)), 'to_h_vis': str(hits(game, vis)), 'to_e_vis': str(game['errores'][0]),
              'to_ca_hc': str(runs(game, 1)), 'to_h_hc': str(hits(game, home)), 'to_e_hc': str(game['errores'][1])}
    bases = game.get('bases', ['', '', ''])
    innings = []
    for n, inning in enumerate(game['innings'], 1):
        item = {'idGame': game['id'], 'nro_inning': str(n), 'nbVisitante': TEAMS[vis]['nombre'], 'ca_vis': str(inning[0]),
                'nbHomeClub': TEAMS[home]['nombre'], 'ca_hc': str(inning[1]) if len(inning) > 1 else '',
                'outs': game.get('outs', '3'), 'primera': bases[0], 'segunda': bases[1], 'tercera': bases[2],
                'inning_periodo': 'Baja' if len(inning) > 1 else 'Alta'}
        item.update(totals)
        innings.append(item)
    box = []
    for b in game['box']:
        p = PLAYERS[b['jugador']]
        if b['tipo'] == '1':
            stats = [b['vb'], b['c'], b['h'], b['ci'], b['bb'], b['k'], avg(b['h'], b['vb'])]
        else:
            stats = [b['jg'], b['jp'], b['ip'], b['cl'], b['bb'], b['k'], era(b['cl'], b['ip'])]
        row = dict(zip(['vb', 'c', 'h', 'ci', 'bb', 'k', 'AVE'], [str(s) for s in stats]))
        row.update({'equipo_id': str(b['equipo']), 'tipo': b['tipo'], '#': int(p['Numero']), 'Jugador': p['Jugador'],
                    'orden': b['orden']})
        box.append(row)
    return reply(innings, box, {'info_pitcher': game.get('pitcher', '')})


def cmd_temporadas(q):
    return reply(seasons())


def cmd_ayuda(q):
    return reply(DATA['ayuda'])


TEXT_COMMANDS = {'00': cmd_start, '05': cmd_trivia, '10': cmd_equipos, '20': cmd_posiciones, '30': cmd_estadisticas,
                 '40': cmd_roster, '44': cmd_detalle_jugador, '50': cmd_juegos, '51': cmd_juegos, '60': cmd_lideres,
                 '61': cmd_resultado, '70': cmd_notas, '80': cmd_temporadas, '90': cmd_ayuda, '96': cmd_fechas}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        cmd = q.get('cmd', '')
        if url.path == urlparse(DATA['banner']['servidor']).path:
            return self.banner(q)
        if cmd == '12':
            team = TEAMS.get(int(q.get('id', '0')))
            return self.send(png(team['color']) if team else b'', 'image/png')
        if cmd == '42':
            player = PLAYERS.get(int(q.get('idJugador', '0')))
            if player:
                line = player['lineas'][-1]
                return self.send(png(TEAMS[line['equipo']]['color'], 48), 'image/png')
            return self.send(json.dumps([{'code': '01', 'message': 'Sin foto'}]).encode(), 'text/html')
        handler = TEXT_COMMANDS.get(cmd)
        if handler is None:
            return self.send(json.dumps([{'code': '00', 'message': 'Comando desconocido'}]).encode(), 'text/html')
        self.send(handler(q).encode('ascii'), 'text/html; charset=utf-8')

    def banner(self, q):
        ads = DATA['banner']['anuncios']
        if q.get('cmd') == '02':
            print('banner click: nbBanner=%s urlBanner=%s' % (q.get('nbBanner', ''), q.get('urlBanner', '')), flush=True)
            # The record answers with what it read, so a caller can see that the values arrived whole.
            return self.send(gzip.compress(' '.join(['OK'] + [q.get(k, '') for k in ('idApp', 'idCanal', 'nbBanner', 'urlBanner')]).encode('utf-8')), 'text/plain')
        ad = ads[int(q.get('idCanal', '0') or 0) % len(ads)]
        body = ad['nombre'].encode('utf-8') + b'~' + ad['url'].encode('ascii') + b'~' + png(ad['color'], 64)
        self.send(gzip.compress(body), 'text/richtext')

    def send(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        if os.environ.get('LEAGUE_SERVICE_LOG'):
            sys.stderr.write('league service: ' + fmt % args + '\n')


def main():
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 80
    probe = socket.socket()
    if probe.connect_ex(('127.0.0.1', port)) == 0:
        probe.close()
        return
    probe.close()
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()


if __name__ == '__main__':
    main()
