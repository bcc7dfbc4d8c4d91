#!/usr/bin/env python3
# Replacement server for every server the app talks to (app server, WPS, NTK, NEPOS, Linkc,
# Mobilicidade, ParkMonit, FullLab, park assist, contact form), used by tests and the local run;
# not the real service.
#
#   python3 stubs/server/server.py [--port 8089]      (binds 127.0.0.1 only)
#
# State lives in memory and is rebuilt from dados.json at start and on POST /_estado/reset.
# Test set-up endpoints live under /_estado/ (reset, versao, tickets, recibos, cupons, clientes, cupons_emitidos,
# mobilicidade/expirar, and GET /_estado, /_estado/emails|contatos|parkmonit).
import argparse
import hashlib
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))

import comum
from comum import Erro, Pedido, Resposta, ROTAS, TRAVA, estado, png_cor, resp_json, rota
import catalogo, cupons, conta, estacionamento, mobilicidade  # noqa: E401,F401  (they register routes)


# ---------------------------------------------------------------- images and remote configuration

@rota("GET", r"/imagens/([\w.-]+)\.png")
def imagem(p, nome):
    return Resposta(png_cor(nome), "image/png")


def cifrar_configuracao(texto, chave):
    """Base64(IV || texto XOR SHA-256(chave || IV || contador de 4 bytes)...), read by UtilString.decrypt."""
    dados = texto.encode("utf-8")
    iv = os.urandom(16)
    fluxo = b"".join(hashlib.sha256(chave + iv + n.to_bytes(4, "big")).digest() for n in range(len(dados) // 32 + 1))
    return comum.b64(iv + bytes(a ^ b for a, b in zip(dados, fluxo)))


@rota("GET", r"/api/v1/conf/gerais\.json")
def configuracao(p):
    conf = json.loads(json.dumps(estado.dados["configuracao"]))
    conf["versao"] = dict(estado.versao)
    conf["fachada"] = {"url_smartphone": p.base + comum.url_imagem("fachada"), "url_tablet": p.base + comum.url_imagem("fachada-tablet")}
    conf["plataforma"] = p.consulta.get("plataforma", "")
    texto = json.dumps(conf, ensure_ascii=False)
    return Resposta(cifrar_configuracao(texto, estado.dados["chaves"]["chave_configuracao"].encode("utf-8")).encode("ascii"),
                    "text/plain; charset=utf-8")


# ---------------------------------------------------------------- test set-up (/_estado)

@comum.reinicio
def _iniciar(est):
    est.versao = dict(est.dados["configuracao"]["versao"])


@rota("POST", r"/_estado/reset")
def reset(p):
    estado.carregar()
    return resp_json({"reiniciado": True})


@rota("POST", r"/_estado/versao")
def versao(p):
    corpo = p.json()
    for k in ("obrigatoria", "recomendada", "mensagem_obrigatoria", "mensagem_recomendada", "url"):
        if k in corpo:
            estado.versao[k] = str(corpo[k])
    return resp_json(estado.versao)


@rota("GET", r"/_estado")
def resumo(p):
    return resp_json({"clientes": len(estado.clientes), "sessoes": len(estado.sessoes), "aparelhos": estado.aparelhos,
                      "cupons_emitidos": len(estado.cupons_emitidos), "contatos": len(estado.contatos),
                      "emails": len(estado.emails), "parkmonit": len(estado.parkmonit), "versao": estado.versao})


@rota("GET", r"/_estado/(emails|contatos|parkmonit)")
def listas(p, nome):
    return resp_json(getattr(estado, nome))


# ---------------------------------------------------------------- HTTP

class Manipulador(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "CataratasStub/1.0"

    def ler_corpo(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            partes = []
            while True:
                tamanho = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if tamanho == 0:
                    self.rfile.readline()
                    return b"".join(partes)
                partes.append(self.rfile.read(tamanho))
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def tratar(self):
        pedido = Pedido(self.command, self.path, self.headers, self.ler_corpo())
        try:
            resposta = despachar(pedido)
        except Erro as e:
            resposta = resp_json(e.corpo, e.status)
        except Exception as e:  # a bug here must still answer with a JSON body
            import traceback
            traceback.print_exc()
            resposta = resp_json({"errors": ["Erro interno: %s" % e], "mensagem": "Erro interno."}, 500)
        self.send_response(resposta.status)
        self.send_header("Content-Type", resposta.tipo)
        self.send_header("Content-Length", str(len(resposta.corpo)))
        self.send_header("Cache-Control", "no-store")
        if resposta.cookie:
            self.send_header("Set-Cookie", resposta.cookie)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(resposta.corpo)

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = do_HEAD = tratar

    def log_message(self, formato, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), formato % args))


def despachar(p):
    api_key = p.cabecalho("MP_API_KEY")
    if api_key and api_key != estado.dados["chaves"]["server_api_key"]:
        raise Erro(401, {"errors": ["Chave de API inválida."]})
    metodos = []
    with TRAVA:
        for metodo, padrao, funcao in ROTAS:
            m = padrao.fullmatch(p.caminho)
            if m:
                if metodo == p.metodo or (metodo == "GET" and p.metodo == "HEAD"):
                    return funcao(p, *m.groups())
                metodos.append(metodo)
    if metodos:
        raise Erro(405, {"errors": ["Método não permitido. Use: " + ", ".join(metodos)]})
    raise Erro(404, {"errors": ["Endereço não encontrado: " + p.caminho], "mensagem": "Endereço não encontrado."})


def main():
    args = argparse.ArgumentParser(description=__doc__)
    args.add_argument("--port", type=int, default=8089)
    porta = args.parse_args().port
    estado.carregar()
    servidor = ThreadingHTTPServer(("127.0.0.1", porta), Manipulador)
    servidor.daemon_threads = True
    print("Servidor substituto do Shopping Cataratas em http://127.0.0.1:%d" % porta, flush=True)
    try:
        servidor.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
