# Replacement server for the app's servers: shared pieces (request, replies, routes, state, dates,
# PNG images, validations). Used by tests and the local run; not the real service.
import base64
import hashlib
import json
import os
import re
import struct
import threading
import time
import unicodedata
import zlib
from datetime import datetime, timedelta, timezone
from urllib.parse import parse_qsl, unquote

PASTA = os.path.dirname(os.path.abspath(__file__))
FUSO = timezone(timedelta(hours=-3))
TRAVA = threading.RLock()
ROTAS = []          # (metodo, regex compilada, funcao)
REINICIOS = []      # funcoes (estado) chamadas a cada carga/reset do estado


class Erro(Exception):
    """Ends a request with this status and JSON body."""

    def __init__(self, status, corpo):
        super().__init__(status)
        self.status = status
        self.corpo = corpo


def erros(status, *mensagens):
    return Erro(status, {"errors": list(mensagens)})


def rota(metodo, padrao):
    def registrar(funcao):
        ROTAS.append((metodo, re.compile(padrao), funcao))
        return funcao
    return registrar


def reinicio(funcao):
    REINICIOS.append(funcao)
    return funcao


class Resposta:
    def __init__(self, corpo=b"", tipo="application/json; charset=utf-8", status=200, cookie=None):
        self.corpo = corpo
        self.tipo = tipo
        self.status = status
        self.cookie = cookie


def resp_json(obj, status=200, cookie=None):
    return Resposta(json.dumps(obj, ensure_ascii=False).encode("utf-8"), status=status, cookie=cookie)


def resp_html(texto, status=200):
    return Resposta(texto.encode("utf-8"), "text/html; charset=utf-8", status)


class Pedido:
    def __init__(self, metodo, alvo, cabecalhos, corpo):
        self.metodo = metodo
        caminho, _, consulta = alvo.partition("?")
        # The app never percent-encodes its path segments; re-read raw bytes as UTF-8.
        self.caminho = caminho.encode("latin-1", "replace").decode("utf-8", "replace")
        self.consulta_bruta = consulta
        self.consulta = dict(parse_qsl(consulta, keep_blank_values=True))
        self.cabecalhos = cabecalhos
        self.corpo = corpo

    def cabecalho(self, nome, padrao=""):
        return self.cabecalhos.get(nome, padrao)

    @property
    def base(self):
        return "http://" + self.cabecalho("Host", "127.0.0.1:8089")

    def texto(self, codificacao="utf-8"):
        return self.corpo.decode(codificacao, "replace")

    def form(self):
        """Urlencoded body; an empty value and a missing one read the same ("")."""
        texto = self.corpo.decode("ascii", "replace")
        try:
            return dict(parse_qsl(texto, keep_blank_values=True, encoding="utf-8", errors="strict"))
        except UnicodeDecodeError:
            return dict(parse_qsl(texto, keep_blank_values=True, encoding="latin-1"))

    def form_cru(self):
        """k=v&k=v bodies the app writes without URL encoding."""
        pares = {}
        for parte in self.texto().split("&"):
            if parte:
                k, _, v = parte.partition("=")
                pares[k.strip()] = unquote(v.strip())
        return pares

    def json(self):
        try:
            valor = json.loads(self.texto() or "{}")
        except ValueError:
            raise Erro(400, {"errors": ["JSON inválido."], "mensagem": "JSON inválido."})
        return valor if isinstance(valor, dict) else {}

    def multipart(self):
        """Parts of a multipart/form-data body: {name: (filename, content type, bytes)}."""
        m = re.search(r'boundary="?([^";]+)"?', self.cabecalho("Content-Type"))
        if not m:
            return {}
        partes = {}
        for bloco in self.corpo.split(b"--" + m.group(1).encode("latin-1")):
            cab, sep, conteudo = bloco.partition(b"\r\n\r\n")
            if not sep:
                continue
            cab = cab.decode("utf-8", "replace")
            nome = re.search(r'name="([^"]*)"', cab)
            if not nome:
                continue
            arquivo = re.search(r'filename="([^"]*)"', cab)
            tipo = re.search(r"Content-Type:\s*([^\r\n]+)", cab, re.I)
            if conteudo.endswith(b"\r\n"):
                conteudo = conteudo[:-2]
            partes[nome.group(1)] = (arquivo.group(1) if arquivo else None,
                                     tipo.group(1).strip() if tipo else None, conteudo)
        return partes


# ---------------------------------------------------------------- state

class Estado:
    def carregar(self):
        with open(os.path.join(PASTA, "dados.json"), encoding="utf-8") as f:
            self.dados = json.load(f)
        self.sequencias = {}
        for funcao in REINICIOS:
            funcao(self)

    def novo_id(self, nome, inicio=1):
        valor = self.sequencias.get(nome, inicio)
        self.sequencias[nome] = valor + 1
        return valor


estado = Estado()


# ---------------------------------------------------------------- time and dates

def agora():
    return datetime.now(FUSO)


def hoje():
    return agora().date()


def agora_ms():
    return int(time.time() * 1000)


def data_rel(valor):
    """Dates in dados.json may be written relative to today: "hoje", "hoje+30", "hoje-2"."""
    if isinstance(valor, str):
        m = re.fullmatch(r"hoje([+-]\d+)?", valor)
        if m:
            return (hoje() + timedelta(days=int(m.group(1) or 0))).isoformat()
    return valor


def data_para_iso(texto):
    """dd/MM/yyyy (as the app sends) or yyyy-MM-dd -> yyyy-MM-dd, or None."""
    texto = (texto or "").strip()
    for formato in ("%d/%m/%Y", "%Y-%m-%d"):
        try:
            return datetime.strptime(texto, formato).date().isoformat()
        except ValueError:
            pass
    return None


def ms_de_data(iso):
    return int(datetime.strptime(iso, "%Y-%m-%d").replace(tzinfo=FUSO).timestamp() * 1000)


def br(ms_ou_dt, formato="%d/%m/%Y %H:%M"):
    if isinstance(ms_ou_dt, (int, float)):
        ms_ou_dt = datetime.fromtimestamp(ms_ou_dt / 1000, FUSO)
    return ms_ou_dt.strftime(formato)


def reais(centavos, prefixo=""):
    inteiro, resto = divmod(int(centavos), 100)
    return "%s%s,%02d" % (prefixo, "{:,}".format(inteiro).replace(",", "."), resto)


def duracao(ms):
    minutos = max(0, int(ms // 60000))
    return "%dh %02dmin" % divmod(minutos, 60)


# ---------------------------------------------------------------- validations

def digitos(texto):
    return re.sub(r"\D", "", texto or "")


def cpf_valido(cpf):
    d = digitos(cpf)
    if len(d) != 11 or d == d[0] * 11:
        return False
    for n in (9, 10):
        soma = sum(int(d[i]) * (n + 1 - i) for i in range(n))
        if (soma * 10 % 11) % 10 != int(d[n]):
            return False
    return True


def email_valido(email):
    return bool(re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email or ""))


def luhn(numero):
    if not re.fullmatch(r"\d{13,19}", numero or ""):
        return False
    soma = 0
    for i, c in enumerate(reversed(numero)):
        d = int(c) * (2 if i % 2 else 1)
        soma += d - 9 if d > 9 else d
    return soma % 10 == 0


def validade_ok(mes, ano):
    try:
        mes, ano = int(mes), int(ano)
    except (TypeError, ValueError):
        return False
    if ano < 100:
        ano += 2000
    return 1 <= mes <= 12 and (ano, mes) >= (hoje().year, hoje().month)


def mascarar(pan):
    return "XXXX-XXXX-XXXX-" + (pan or "")[-4:]


def normalizar(texto):
    texto = unicodedata.normalize("NFD", texto or "")
    return "".join(c for c in texto if not unicodedata.combining(c)).lower()


def sha1(texto):
    return hashlib.sha1(texto.encode("utf-8")).hexdigest()


def md5(texto):
    return hashlib.md5(texto.encode("utf-8")).hexdigest()


def token(*partes):
    return hashlib.sha256(("|".join(map(str, partes)) + os.urandom(8).hex()).encode()).hexdigest()


# ---------------------------------------------------------------- images

def png(largura, altura, pixel):
    """PNG bytes; pixel(x, y) -> (r, g, b)."""
    linhas = b"".join(b"\x00" + b"".join(bytes(pixel(x, y)) for x in range(largura)) for y in range(altura))

    def pedaco(tipo, dados):
        return struct.pack(">I", len(dados)) + tipo + dados + struct.pack(">I", zlib.crc32(tipo + dados))

    return (b"\x89PNG\r\n\x1a\n" + pedaco(b"IHDR", struct.pack(">IIBBBBB", largura, altura, 8, 2, 0, 0, 0))
            + pedaco(b"IDAT", zlib.compress(linhas)) + pedaco(b"IEND", b""))


def png_cor(nome, largura=96, altura=96):
    cor = tuple(64 + b % 160 for b in hashlib.md5(nome.encode()).digest()[:3])
    return png(largura, altura, lambda x, y: cor)


def png_qr(dados, modulos=25, escala=8, borda=4):
    """Checker pattern derived from the data bytes (not a real QR code)."""
    bits = b""
    contador = 0
    while len(bits) * 8 < modulos * modulos:
        bits += hashlib.sha256(dados.encode() + bytes([contador])).digest()
        contador += 1
    total = (modulos + 2 * borda) * escala

    def pixel(x, y):
        mx, my = x // escala - borda, y // escala - borda
        if not (0 <= mx < modulos and 0 <= my < modulos):
            return (255, 255, 255)
        i = my * modulos + mx
        return (0, 0, 0) if (bits[i // 8] >> (i % 8)) & 1 else (255, 255, 255)

    return png(total, total, pixel)


def url_imagem(nome):
    return "/imagens/%s.png" % nome


def b64(dados):
    return base64.b64encode(dados).decode("ascii")
