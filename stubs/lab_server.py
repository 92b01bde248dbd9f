"""Stand-in for the lab's patient-portal server (not available here): serves the JSON API that the
Android client calls (OTP login, registration, profile, family, bookings, reports, billing, support
tickets, result trends, test catalogue, assistant) over seeded demo data kept in memory only.

Start:  python3 stubs/lab_server.py [port]      (default port 8090, bound to 127.0.0.1)
Demo login: phone 8787878787 (UHID CP-UHID-2026-0007). There is no SMS: each issued OTP is printed
to stdout as "OTP for <phone>: <code>".
"""
import json
import random
import re
import sys
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

PACKAGE_PRICE = 1499.0  # price of a booked name that is not in the catalogue, e.g. a health checkup
BRANCH = "Central Reference Lab - Connaught Place"
PATHOLOGIST = "Dr. Kavita Rao, MD (Pathology)"
DISCLAIMER = "General information from the lab's test catalogue, not medical advice. Discuss results with your doctor."
OTP_TTL, OTP_TRIES = timedelta(minutes=5), 5
TIME_FORMAT = "%Y-%m-%d %H:%M"  # format of every stored timestamp
DONE = ("RELEASED", "COMPLETED")

# Parameters are (name, unit, low, high); a low of 0 reads "< high", a high of None reads "> low".
CATALOGUE = [
    dict(id="cbc", name="Complete Blood Count (CBC)", code="CBC", department="Haematology",
         specimenType="EDTA Whole Blood", tat="6 hours", price=350.0, fastingRequired=False,
         description="Haemoglobin, white cell and platelet counts; screens for anaemia and infection.",
         params=[("Haemoglobin", "g/dL", 13.0, 17.0), ("Total Leukocyte Count", "/cumm", 4000, 11000),
                 ("Platelet Count", "lakhs/cumm", 1.5, 4.5)]),
    dict(id="hba1c", name="HbA1c (Glycated Haemoglobin)", code="HBA1C", department="Biochemistry",
         specimenType="EDTA Whole Blood", tat="12 hours", price=450.0, fastingRequired=False,
         description="Average blood sugar over the last three months; screens for and monitors diabetes.",
         params=[("HbA1c", "%", 4.0, 5.6)]),
    dict(id="fbs", name="Fasting Blood Glucose", code="FBS", department="Biochemistry",
         specimenType="Fluoride Plasma", tat="4 hours", price=100.0, fastingRequired=True,
         description="Blood sugar after an overnight fast of 8-10 hours; screens for diabetes.",
         params=[("Fasting Glucose", "mg/dL", 70, 99)]),
    dict(id="lipid", name="Lipid Profile", code="LIPID", department="Biochemistry",
         specimenType="Serum", tat="12 hours", price=600.0, fastingRequired=True,
         description="Cholesterol (total, HDL, LDL) and triglycerides; assesses heart disease risk.",
         params=[("Total Cholesterol", "mg/dL", 0, 200), ("HDL Cholesterol", "mg/dL", 40, None),
                 ("LDL Cholesterol", "mg/dL", 0, 100), ("Triglycerides", "mg/dL", 0, 150)]),
    dict(id="thyroid", name="Thyroid Profile (T3, T4, TSH)", code="THYROID", department="Endocrinology",
         specimenType="Serum", tat="24 hours", price=500.0, fastingRequired=False,
         description="Thyroid hormones T3 and T4 with TSH; checks for an under- or overactive thyroid.",
         params=[("Total T3", "ng/mL", 0.8, 2.0), ("Total T4", "ug/dL", 5.1, 14.1), ("TSH", "uIU/mL", 0.27, 4.2)]),
    dict(id="lft", name="Liver Function Test (LFT)", code="LFT", department="Biochemistry",
         specimenType="Serum", tat="12 hours", price=650.0, fastingRequired=True,
         description="Bilirubin, liver enzymes (ALT, AST) and albumin; checks liver health.",
         params=[("Total Bilirubin", "mg/dL", 0.3, 1.2), ("ALT (SGPT)", "U/L", 7, 56),
                 ("AST (SGOT)", "U/L", 8, 48), ("Albumin", "g/dL", 3.5, 5.0)]),
    dict(id="kft", name="Kidney Function Test (KFT)", code="KFT", department="Biochemistry",
         specimenType="Serum", tat="12 hours", price=750.0, fastingRequired=False,
         description="Creatinine, urea and uric acid; checks kidney function.",
         params=[("Creatinine", "mg/dL", 0.7, 1.3), ("Blood Urea Nitrogen", "mg/dL", 7, 20),
                 ("Uric Acid", "mg/dL", 3.5, 7.2)]),
]
PARAMS = {name: (unit, lo, hi, t["department"]) for t in CATALOGUE for name, unit, lo, hi in t["params"]}
# Filler words, and words naming a property that every test has: neither picks out a test.
STOPWORDS = set("the and for what how much does need should test tests with can have about before after this that "
                "are you your when which there take long time ready report results price cost fast fasting sample "
                "specimen prepare preparation".split())
PROFILE_FIELDS = ("uhid", "name", "age", "gender", "bloodGroup", "phone", "email", "address",
                  "emergencyContactName", "emergencyContactPhone", "preferredBranch", "isPhoneVerified")

DB = {"patients": {}, "bookings": [], "invoices": [], "notifications": [], "tickets": [], "otps": {}}
LOCK = threading.Lock()


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def text(body, key):
    value = body.get(key)
    return "" if value is None else str(value).strip()


def without(record, *keys):
    return {k: v for k, v in record.items() if k not in keys}


def mobile(raw):
    """The 10-digit mobile number in raw (spaces, dashes and a +91 prefix allowed), else ""."""
    s = re.sub(r"[\s-]", "", str(raw or ""))
    s = s[3:] if s.startswith("+91") else s
    return s if re.fullmatch(r"\d{10}", s) else ""


def fmt_range(lo, hi):
    return f"> {lo}" if hi is None else f"< {hi}" if lo == 0 else f"{lo} - {hi}"


def flag(value, lo, hi):
    value = float(value)  # stored results are numeric strings
    return "LOW" if value < lo else "HIGH" if hi is not None and value > hi else "NORMAL"


def check_email(email):
    if email and not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email):
        raise ApiError(400, "Enter a valid email address.")


def find_test(name):
    key = str(name).strip().lower()
    return next((t for t in CATALOGUE if key in (t["name"].lower(), t["code"].lower(), t["id"])), None)


def get_patient(uhid):
    p = DB["patients"].get(str(uhid or "").strip().upper())
    if not p:
        raise ApiError(404, "Patient not found")
    return p


def by_phone(phone):
    return next((p for p in DB["patients"].values() if phone and p["phone"] == phone), None)


def owned(records, q, owner="uhid", when="createdAt"):
    """The records of the patient named by the query's uhid, newest first."""
    uhid = get_patient(q.get("uhid"))["uhid"]
    return sorted((r for r in reversed(records) if r[owner] == uhid), key=lambda r: r[when], reverse=True)


def invoice_of(b):
    return next(i for i in DB["invoices"] if i["bookingId"] == b["bookingDisplayId"])


# ---- store operations, shared by the seed and the POST handlers ----

def add_patient(uhid=None, **fields):
    if not uhid:
        n = max((int(u.rsplit("-", 1)[1]) for u in DB["patients"]), default=0) + 1
        uhid = f"CP-UHID-{datetime.now().year}-{n:04d}"
    p = dict(uhid=uhid, name="", age=None, gender="Other", bloodGroup="Unknown", phone="", email="", address="",
             emergencyContactName="", emergencyContactPhone="", preferredBranch=BRANCH, isPhoneVerified=False,
             family=[])
    p.update(fields)
    DB["patients"][uhid] = p
    return p


def add_booking(p, names, visit_type, day, time):
    """Books the named tests for patient p (status BOOKED) with a PENDING invoice for their price."""
    tests = [find_test(n) for n in names]
    seq = len(DB["bookings"]) + 1
    b = dict(id=f"BK-{seq:04d}", bookingDisplayId=f"CP-{day[:7]}-{seq:04d}", patientName=p["name"],
             uhid=p["uhid"], phone=p["phone"], testNames=list(names), date=day, time=time, status="BOOKED",
             visitType=visit_type, totalAmount=sum(t["price"] if t else PACKAGE_PRICE for t in tests), barcode="",
             specimenType=", ".join(dict.fromkeys(t["specimenType"] for t in tests if t)), results={}, releasedAt="")
    DB["bookings"].append(b)
    DB["invoices"].append(dict(
        id=f"INV-{seq}", invoiceNumber=f"INV-{day[:4]}-{seq:04d}", bookingId=b["bookingDisplayId"], date=day,
        patientName=p["name"], patientUhid=p["uhid"], tests=list(names), totalAmount=b["totalAmount"],
        paidAmount=0.0, paymentStatus="PENDING", receiptUrl="",
        paymentMethod="Pay on Collection" if visit_type == "HOME_COLLECTION" else "Pay at Lab"))
    return b


def add_note(uhid, title, message, category, created, read=False):
    DB["notifications"].append(dict(id=f"N-{len(DB['notifications']) + 1}", uhid=uhid, title=title,
                                    message=message, category=category, createdAt=created, isRead=read))


def add_ticket(p, subject, category, created, messages, status="OPEN"):
    seq = len(DB["tickets"]) + 1
    t = dict(id=f"T-{seq}", ticketNumber=f"TKT-{created[:4]}-{seq:04d}", uhid=p["uhid"], subject=subject,
             category=category, status=status, createdAt=created,
             messages=[dict(author=a, authorName=n, body=m) for a, n, m in messages])
    DB["tickets"].append(t)
    return t


def seed():
    me = add_patient("CP-UHID-2026-0007", name="Arjun Mehta", age=38, gender="Male", bloodGroup="B+",
                     phone="8787878787", email="arjun.mehta@example.com",
                     address="B-14, Lajpat Nagar II, New Delhi 110024", emergencyContactName="Neha Mehta",
                     emergencyContactPhone="9811122233", isPhoneVerified=True)
    home = me["address"]
    wife = add_patient("CP-UHID-2026-0008", name="Neha Mehta", age=35, gender="Female", bloodGroup="O+", address=home)
    son = add_patient("CP-UHID-2026-0009", name="Kabir Mehta", age=9, gender="Male", bloodGroup="B+", address=home)
    me["family"] = [[wife["uhid"], "Spouse"], [son["uhid"], "Son"]]

    def booking(p, day, time, test_ids, barcode, paid_by=None, released="", results=None):
        b = add_booking(p, [find_test(t)["name"] for t in test_ids], "LAB_VISIT", day, time)
        b.update(status="RELEASED" if released else "PROCESSING", barcode=barcode, releasedAt=released,
                 results=results or {})
        if paid_by:
            invoice_of(b).update(paidAmount=b["totalAmount"], paymentStatus="PAID", paymentMethod=paid_by)

    booking(me, "2026-04-12", "08:30 AM", ["hba1c", "fbs", "cbc"], "CP-SMP-500112", "UPI", "2026-04-12 18:10",
            {"HbA1c": "6.4", "Fasting Glucose": "118", "Haemoglobin": "13.6", "Total Leukocyte Count": "7200",
             "Platelet Count": "2.4"})
    booking(me, "2026-07-15", "08:15 AM", ["hba1c", "fbs", "lipid"], "CP-SMP-500387", "Card", "2026-07-15 19:05",
            {"HbA1c": "6.0", "Fasting Glucose": "106", "Total Cholesterol": "212", "HDL Cholesterol": "42",
             "LDL Cholesterol": "134", "Triglycerides": "168"})
    booking(me, "2026-09-20", "07:45 AM", ["hba1c", "fbs", "cbc"], "CP-SMP-500944", "UPI", "2026-09-20 17:40",
            {"HbA1c": "5.7", "Fasting Glucose": "97", "Haemoglobin": "14.1", "Total Leukocyte Count": "6800",
             "Platelet Count": "2.6"})
    booking(me, "2026-10-25", "12:50 PM", ["cbc"], "CP-SMP-501407")
    booking(wife, "2026-10-28", "09:10 AM", ["thyroid"], "CP-SMP-501466", "Cash", "2026-10-29 11:20",
            {"Total T3": "1.1", "Total T4": "7.9", "TSH": "5.6"})
    booking(son, "2026-11-08", "10:00 AM", ["cbc"], "CP-SMP-501702", "UPI", "2026-11-08 16:35",
            {"Haemoglobin": "12.2", "Total Leukocyte Count": "8400", "Platelet Count": "3.1"})

    add_note(me["uhid"], "Report Released", "Your report for booking CP-2026-09-0003 (HbA1c, Fasting Blood "
             "Glucose, Complete Blood Count) is ready to view.", "REPORTS", "2026-09-20 17:41", read=True)
    add_note(me["uhid"], "Booking Confirmation", f"Booking #CP-2026-10-0004 confirmed for {BRANCH}.",
             "APPOINTMENTS", "2026-10-25 12:50", read=True)
    add_note(me["uhid"], "Sample Received in Lab", "Your EDTA Whole Blood sample (barcode CP-SMP-501407) was "
             "received for Complete Blood Count processing.", "REPORTS", "2026-10-25 13:35")
    add_note(wife["uhid"], "Report Released", "Your Thyroid Profile report (CP-2026-10-0005) is ready to view.",
             "REPORTS", "2026-10-29 11:21")

    add_ticket(me, "Fasting before Lipid Profile", "TEST_PREPARATION", "2026-07-12 20:14", [
        ("PATIENT", me["name"], "How long should I fast before the lipid test, and can I take my morning medicines?"),
        ("CLINICIAN", PATHOLOGIST, "Please fast for 10-12 hours; water and your routine medicines are fine.")],
        status="RESOLVED")
    add_ticket(me, "GST invoice for September visit", "BILLING", "2026-09-22 09:02", [
        ("PATIENT", me["name"], "Please share a GST invoice for booking CP-2026-09-0003.")])


# ---- GET handlers: query dict -> reply dict ----

def get_profile(q):
    p = get_patient(q.get("uhid"))
    return {"profile": {k: p[k] for k in PROFILE_FIELDS}}


def get_family(q):
    members = [(DB["patients"][uhid], rel) for uhid, rel in get_patient(q.get("guardianUhid"))["family"]]
    return {"family": [dict(uhid=m["uhid"], name=m["name"], relationship=rel, age=m["age"], gender=m["gender"],
                            bloodGroup=m["bloodGroup"]) for m, rel in members]}


def get_notifications(q):
    return {"notifications": [without(n, "uhid") for n in owned(DB["notifications"], q)]}


def get_bookings(q):
    who = q.get("userId", "")
    rows = [b for b in DB["bookings"]
            if not who or b["uhid"] == who.upper() or (b["phone"] and b["phone"] == mobile(who))]
    rows.sort(key=lambda b: (b["date"], b["id"]), reverse=True)
    return {"bookings": [without(b, "results", "releasedAt") | {"paymentStatus": invoice_of(b)["paymentStatus"]}
                         for b in rows]}


def get_report(booking_id):
    key = booking_id.strip().upper()
    b = next((b for b in DB["bookings"] if key in (b["bookingDisplayId"], b["id"])), None)
    if not b:
        raise ApiError(404, "Report not found")
    if b["status"] not in DONE:
        raise ApiError(404, "Report not released")
    tests = [t for t in map(find_test, b["testNames"]) if t]
    rows = [dict(parameter=name, value=b["results"][name], units=unit, range=fmt_range(lo, hi),
                 status=flag(b["results"][name], lo, hi))
            for t in tests for name, unit, lo, hi in t["params"] if name in b["results"]]
    departments = dict.fromkeys(t["department"] for t in tests)
    return {"report": dict(id=f"REP-{b['bookingDisplayId']}", bookingId=b["bookingDisplayId"],
                           testName=", ".join(b["testNames"]), releasedAt=b["releasedAt"],
                           pathologistName=PATHOLOGIST, results=rows,
                           departmentResults=[{"department": d} for d in departments])}


def get_billing(q):
    rows = [i | {"balanceDue": i["totalAmount"] - i["paidAmount"]}
            for i in owned(DB["invoices"], q, "patientUhid", "date")]
    billed, paid = sum(i["totalAmount"] for i in rows), sum(i["paidAmount"] for i in rows)
    return {"summary": dict(totalBilled=billed, totalPaid=paid, outstandingBalance=billed - paid,
                            totalInvoices=len(rows)), "invoices": rows}


def get_support(q):
    def last_reply(t):
        return next((m["body"] for m in reversed(t["messages"]) if m["author"] == "CLINICIAN"), "")

    return {"tickets": [without(t, "uhid") | {"response": last_reply(t)} for t in owned(DB["tickets"], q)]}


def get_trends(q):
    """One trend per parameter with a value in at least two of the patient's released reports."""
    uhid = get_patient(q.get("uhid"))["uhid"]
    series = {}
    released = [b for b in DB["bookings"] if b["uhid"] == uhid and b["status"] in DONE]
    for b in sorted(released, key=lambda b: (b["date"], b["id"])):
        for name, value in b["results"].items():
            series.setdefault(name, []).append((b["date"], float(value)))
    trends = []
    for name, points in series.items():
        if len(points) < 2:
            continue
        unit, lo, hi, _ = PARAMS[name]
        first, last = points[0][1], points[-1][1]
        change = (last - first) / first * 100 if first else 0.0
        direction = "Stable" if abs(change) < 5 else "Rising" if change > 0 else "Falling"
        latest = flag(last, lo, hi)
        where = {"NORMAL": "within", "HIGH": "above", "LOW": "below"}[latest]
        span = f"{first:g} to {last:g} {unit}".rstrip()
        trends.append(dict(
            paramName=name, unit=unit, referenceRange=fmt_range(lo, hi), latestValue=last,
            latestFlag=latest, points=[dict(date=d, value=v, flag=flag(v, lo, hi)) for d, v in points],
            historicalInterpretation=f"{direction}: {span} ({change:+.0f}%) over {len(points)} reports since "
                                     f"{points[0][0]}; the latest value is {where} the reference range."))
    return {"trends": trends}


def get_tests(q):
    return {"tests": [without(t, "params") for t in CATALOGUE]}


# ---- POST / PUT handlers: JSON body dict -> reply dict ----

def post_otp_request(b):
    phone = mobile(b.get("phone"))
    if not phone:
        raise ApiError(400, "Enter a valid 10-digit mobile number.")
    if not by_phone(phone):
        raise ApiError(404, "This mobile number is not registered. Please register first.")
    code = f"{random.SystemRandom().randint(0, 999999):06d}"
    DB["otps"][phone] = dict(code=code, expires=datetime.now() + OTP_TTL, tries=0)
    print(f"OTP for {phone}: {code}", flush=True)
    return {"message": f"OTP sent to +91 ******{phone[-4:]}."}


def post_otp_verify(b):
    phone, otp = mobile(b.get("phone")), text(b, "otp")
    entry = DB["otps"].get(phone)
    if entry and entry["code"] == otp and entry["expires"] > datetime.now():
        del DB["otps"][phone]
        return {"uhid": by_phone(phone)["uhid"]}
    if entry:
        entry["tries"] += 1
        if entry["tries"] >= OTP_TRIES or entry["expires"] <= datetime.now():
            del DB["otps"][phone]
    raise ApiError(401, "Invalid or expired OTP.")


def post_register(b):
    name, phone, age, email = text(b, "name"), mobile(b.get("phone")), text(b, "age"), text(b, "email")
    if not name:
        raise ApiError(400, "Name is required.")
    if not phone:
        raise ApiError(400, "Enter a valid 10-digit mobile number.")
    if len(str(b.get("password") or "")) < 6:
        raise ApiError(400, "Password must be at least 6 characters.")
    if not age.isdigit() or int(age) > 120:
        raise ApiError(400, "Enter a valid age.")
    check_email(email)
    if by_phone(phone):
        raise ApiError(409, "This mobile number is already registered. Please sign in with OTP.")
    # There is no password sign-in endpoint, so the password is validated but not kept.
    p = add_patient(name=name, phone=phone, age=int(age), gender=text(b, "gender") or "Other", email=email,
                    address=text(b, "address"))
    return {"uhid": p["uhid"]}


def post_support(b):
    p = get_patient(b.get("uhid"))
    subject, message = text(b, "subject"), text(b, "message")
    if not subject or not message:
        raise ApiError(400, "Subject and message are required.")
    t = add_ticket(p, subject, text(b, "category").upper() or "GENERAL", datetime.now().strftime(TIME_FORMAT),
                   [("PATIENT", p["name"], message)])
    return {"ticketNumber": t["ticketNumber"]}


def post_booking(b):
    p = get_patient(b.get("uhid"))
    names = b.get("testNames")
    names = [str(n).strip() for n in names if str(n).strip()] if isinstance(names, list) else []
    visit = text(b, "visitType").upper() or "LAB_VISIT"
    if not names:
        raise ApiError(400, "Select at least one test.")
    if visit not in ("LAB_VISIT", "HOME_COLLECTION"):
        raise ApiError(400, "visitType must be LAB_VISIT or HOME_COLLECTION.")
    now = datetime.now()
    # The booking carries the patient's registered name and phone, not the ones sent by the client.
    bk = add_booking(p, names, visit, now.strftime("%Y-%m-%d"), text(b, "slot") or now.strftime("%I:%M %p"))
    where = "home sample collection" if visit == "HOME_COLLECTION" else BRANCH
    add_note(p["uhid"], "Booking Confirmation", f"Booking #{bk['bookingDisplayId']} confirmed for {where}: "
             f"{', '.join(names)} (Rs. {bk['totalAmount']:.0f}).", "APPOINTMENTS", now.strftime(TIME_FORMAT))
    return {"bookingDisplayId": bk["bookingDisplayId"]}


def post_ask(b):
    """Answers from the catalogue entries that match the most words of the query."""
    query = text(b, "query")
    if not query:
        raise ApiError(400, "Please type a question.")
    words = {w for w in re.findall(r"[a-z0-9]+", query.lower()) if len(w) >= 3 and w not in STOPWORDS}

    def score(t):
        hay = f"{t['name']} {t['code']} {t['description']}".lower()
        tokens = set(re.findall(r"[a-z0-9]+", hay))
        return sum(w in tokens or (len(w) > 3 and w in hay) for w in words)

    scores = [(score(t), t) for t in CATALOGUE]
    best = max(s for s, _ in scores)
    lines = [f"{t['name']}: " + ("fasting of 8-12 hours is needed (water is allowed)" if t["fastingRequired"]
                                 else "no fasting is needed")
             + f"; specimen: {t['specimenType']}; report within {t['tat']}; price Rs. {t['price']:.0f}."
             for s, t in scores if best and s == best]
    if not lines:
        lines = ["I can answer questions about the preparation, specimen, turnaround time and price of these "
                 "tests: " + ", ".join(t["name"] for t in CATALOGUE) + "."]
    name, now = text(b, "patientName"), datetime.now()
    return dict(id=f"MSG-{int(now.timestamp() * 1000)}", timestamp=now.strftime(TIME_FORMAT), disclaimer=DISCLAIMER,
                answer=(f"Hello {name}.\n" if name else "") + "\n".join(lines))


def put_profile(b):
    p = get_patient(b.get("uhid"))
    email, address, contact = text(b, "email"), text(b, "address"), text(b, "emergencyContact")
    check_email(email)
    if email:
        p["email"] = email
    if address:
        p["address"] = address
    if contact:
        m = re.fullmatch(r"(.*?)\s*\(([^()]*)\)", contact)
        p["emergencyContactName"], p["emergencyContactPhone"] = (m[1], m[2].strip()) if m else (contact, "")
    return {"message": "Profile updated."}


def post_family(b):
    """Links an existing patient (uhid given) to the guardian, or creates a new dependent patient."""
    guardian = get_patient(b.get("guardianUhid"))
    name, uhid, relationship = text(b, "name"), text(b, "uhid").upper(), text(b, "relationship") or "Dependent"
    if not name:
        raise ApiError(400, "Dependent name is required.")
    if uhid:
        if uhid not in DB["patients"]:
            raise ApiError(404, f"No patient with UHID {uhid}.")
        if uhid == guardian["uhid"] or any(u == uhid for u, _ in guardian["family"]):
            raise ApiError(409, f"{uhid} is already on this account.")
        member = DB["patients"][uhid]
        message = f"Linked {member['name']} ({uhid}) as {relationship}."
    else:
        member = add_patient(name=name, address=guardian["address"])
        message = f"Added {name} as {relationship} with UHID {member['uhid']}."
    guardian["family"].append([member["uhid"], relationship])
    return {"message": message}


ROUTES = {
    ("GET", "/api/patient/profile"): get_profile, ("GET", "/api/patient/family"): get_family,
    ("GET", "/api/patient/notifications"): get_notifications, ("GET", "/api/bookings"): get_bookings,
    ("GET", "/api/patient/billing"): get_billing, ("GET", "/api/patient/support"): get_support,
    ("GET", "/api/patient/records/trends"): get_trends, ("GET", "/api/tests"): get_tests,
    ("POST", "/api/auth/otp/request"): post_otp_request, ("POST", "/api/auth/otp/verify"): post_otp_verify,
    ("POST", "/api/patient/register"): post_register, ("POST", "/api/patient/support"): post_support,
    ("POST", "/api/bookings"): post_booking, ("POST", "/api/ai/ask"): post_ask,
    ("PUT", "/api/patient/profile"): put_profile, ("POST", "/api/patient/family"): post_family,
}


class Handler(BaseHTTPRequestHandler):
    def handle_api(self):
        url = urlsplit(self.path)
        path, method = url.path.rstrip("/") or "/", self.command
        try:
            if (method, path) in ROUTES:
                action = ROUTES[method, path]
                args = {k: v[0].strip() for k, v in parse_qs(url.query).items()} if method == "GET" else self.body()
            elif method == "GET" and re.fullmatch(r"/api/reports/[^/]+", path):
                action, args = get_report, unquote(path.rsplit("/", 1)[1])
            else:
                raise ApiError(404, "Not found")
            with LOCK:
                status, reply = 200, action(args)
        except ApiError as e:
            status, reply = e.status, {"error": e.message}
        except Exception as e:  # a bug must still answer in the API's error shape
            status, reply = 500, {"error": f"Internal error: {e}"}
        data = json.dumps({"success": status < 400, **reply}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = handle_api

    def body(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            raise ApiError(400, "Malformed JSON body.") from None
        if not isinstance(body, dict):
            raise ApiError(400, "The JSON body must be an object.")
        return body


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    seed()
    with ThreadingHTTPServer(("127.0.0.1", port), Handler) as server:
        print(f"Lab portal stand-in listening on http://127.0.0.1:{port}", flush=True)
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            pass


if __name__ == "__main__":
    main()
