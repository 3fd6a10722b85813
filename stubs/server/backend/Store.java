/*
 * Stand-in of the app's backend for local runs and tests; the real server is outside the project.
 * This file: the data, held in memory (students, SMS codes, applications with their five sections,
 * uploaded pictures), and the work of each /api call. Phone numbers travel Des3-encrypted with the
 * app's own Des3, so the key is shared.
 */
package backend;

import com.dranevex.yixuedai.encrypt.Des3;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    /** The three pictures of an application: ID card front and back, bank card front. */
    static final String[] IMAGE_TYPES = {"B1-p", "B1-o", "C9-p"};

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A training organisation and the loan product it offers. */
    static final class Org {
        final String orgCode, orgName, schoolZone, cusId, productId;
        final boolean equalPrincipal;
        final BigDecimal monthlyRate;

        Org(String orgCode, String orgName, String schoolZone, String cusId, String productId,
            boolean equalPrincipal, String monthlyRate) {
            this.orgCode = orgCode;
            this.orgName = orgName;
            this.schoolZone = schoolZone;
            this.cusId = cusId;
            this.productId = productId;
            this.equalPrincipal = equalPrincipal;
            this.monthlyRate = new BigDecimal(monthlyRate);
        }

        String loanPlan() {
            return (equalPrincipal ? "等额本金" : "等额本息") + "，月利率"
                    + monthlyRate.movePointRight(2).setScale(2).toPlainString() + "%";
        }
    }

    static final Org[] ORGS = {
            new Org("100000001", "示例职业技能培训学校", "北京海淀校区", "C0001", "P0001", false, "0.0050"),
            new Org("100000002", "示例信息技术培训中心", "上海浦东校区", "C0002", "P0002", true, "0.0045"),
            new Org("100000003", "示例设计艺术培训学院", "广州天河校区", "C0003", "P0001", false, "0.0050"),
    };

    static final class Student {
        String studentUUId, phone, name, idCard;
    }

    static final class Application {
        String applyId, studentUUId, applyStatus = "0", applyTime;
        LocalDate grantDate;
        JsonObject trainLoan, personal, school, contacts;
        final Map<String, String> imageIds = new HashMap<>();
        final JsonArray history = new JsonArray();
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Student> studentsByPhone = new HashMap<>();
    private final Map<String, Student> studentsById = new HashMap<>();
    private final Map<String, Application> applications = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private String currentVersion = "1.0.2";
    private String minimumVersion = "1.0.0";

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The answer to POST /api/name, or null for an unknown name. */
    synchronized JsonObject handle(String name, JsonObject req) {
        switch (name) {
            case "sendSMS":
                return sendSMS(req);
            case "login":
                return login(req);
            case "register":
                return register(req);
        }
        Student student = studentsById.get(str(req, "studentUUId"));
        boolean known = student != null;
        switch (name) {
            case "queryVersion":
                return known ? queryVersion(req) : sessionGone();
            case "queryAppInfo":
                return known ? queryAppInfo(student) : sessionGone();
            case "queryStudentApplies":
                return known ? queryStudentApplies(student) : sessionGone();
            case "updateApplyInfo":
                return known ? checkOrgCode(req) : sessionGone();
            case "queryApplies":
            case "queryApplyStatus":
            case "queryApplyDetail":
            case "queryApplyProgress":
            case "queryLoanInfo":
            case "submitApplyInfo":
            case "queryApplyPersonal":
            case "submitApplyPersonal":
            case "queryApplyUniversity":
            case "submitApplyStudent":
            case "queryApplyContacts":
            case "submitApplyContacts":
            case "queryImgList":
            case "uploadImage":
                break;
            default:
                return null;
        }
        if (!known) {
            return sessionGone();
        }
        Application a = applications.get(str(req, "applyId"));
        if (a == null || !a.studentUUId.equals(student.studentUUId)) {
            return "uploadImage".equals(name) ? uploadFailed("申请不存在") : answer("1", "申请不存在");
        }
        switch (name) {
            case "queryApplies":
                return queryApplies(a);
            case "queryApplyStatus":
                return submitApply(a);
            case "queryApplyDetail":
                return queryApplyDetail(a);
            case "queryApplyProgress":
                return queryApplyProgress(a);
            case "queryLoanInfo":
                return section(a.trainLoan);
            case "queryApplyPersonal":
                return section(a.personal);
            case "queryApplyUniversity":
                return section(a.school);
            case "queryApplyContacts":
                return section(a.contacts);
            case "queryImgList":
                return queryImgList(a);
        }
        if (!editable(a)) {
            return "uploadImage".equals(name) ? uploadFailed("申请已提交，不能修改") : answer("1", "申请已提交，不能修改");
        }
        switch (name) {
            case "submitApplyInfo":
                return submitLoanInfo(a, req);
            case "submitApplyPersonal":
                a.personal = req.deepCopy();
                return answer("0", null);
            case "submitApplyStudent":
                a.school = req.deepCopy();
                return answer("0", null);
            case "submitApplyContacts":
                a.contacts = req.deepCopy();
                return answer("0", null);
            default:
                return uploadImage(a, req);
        }
    }

    // ---- SMS code, login, register

    private JsonObject sendSMS(JsonObject req) {
        String phone = phone(str(req, "phoneNumber"));
        if (phone == null) {
            return answer("1", "手机号码格式不正确");
        }
        if ("register_1".equals(str(req, "identifying"))) {
            // the second registration step only checks the code it carries
            return codeMatches(phone, str(req, "captcha")) ? answer("0", null) : answer("1", "验证码错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return answer("0", null);
    }

    private JsonObject login(JsonObject req) {
        String phone = phone(str(req, "phoneNumber"));
        if (phone == null) {
            return answer("1", "手机号码格式不正确");
        }
        if (!codeMatches(phone, str(req, "captcha"))) {
            return answer("1", "验证码错误");
        }
        codes.remove(phone);
        Student student = studentsByPhone.get(phone);
        if (student == null) {
            student = newStudent(phone);
        }
        JsonObject answer = answer("0", null);
        answer.addProperty("studentUUId", student.studentUUId);
        answer.addProperty("phonenuber", encrypt(phone));
        return answer;
    }

    /** Form params idCard, name, phoneNumber (Des3 or plain), captcha. */
    private JsonObject register(JsonObject req) {
        String idCard = str(req, "idCard");
        String name = str(req, "name");
        String phone = phone(str(req, "phoneNumber"));
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) {
            return answer("1", "身份证号码有误");
        }
        if (name == null || name.trim().isEmpty()) {
            return answer("1", "请输入姓名");
        }
        if (phone == null) {
            return answer("1", "手机号码格式不正确");
        }
        if (!codeMatches(phone, str(req, "captcha"))) {
            return answer("1", "验证码错误");
        }
        Student student = studentsByPhone.get(phone);
        if (student != null && student.idCard != null) {
            return answer("1", "该手机号已注册");
        }
        codes.remove(phone);
        if (student == null) {
            student = newStudent(phone);
        }
        student.name = name.trim();
        student.idCard = idCard.toUpperCase();
        return answer("0", "注册成功");
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private Student newStudent(String phone) {
        Student student = new Student();
        student.studentUUId = UUID.randomUUID().toString();
        student.phone = phone;
        studentsByPhone.put(phone, student);
        studentsById.put(student.studentUUId, student);
        return student;
    }

    // ---- version

    private JsonObject queryVersion(JsonObject req) {
        String version = str(req, "version");
        String flag = compareVersions(version, minimumVersion) < 0 ? "4"
                : compareVersions(version, currentVersion) < 0 ? "3" : "2";
        JsonObject answer = answer("0", null);
        answer.addProperty("versionFlag", flag);
        answer.addProperty("downloadUrl", baseUrl + "/download/yixuedai-" + currentVersion + ".apk");
        return answer;
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- applications

    /** The student's open application (to fill, or to complete with material), made when there is none. */
    private JsonObject queryAppInfo(Student student) {
        Application open = null;
        for (Application a : applications.values()) {
            if (a.studentUUId.equals(student.studentUUId) && editable(a)) {
                open = a;
            }
        }
        if (open == null) {
            open = new Application();
            open.applyId = UUID.randomUUID().toString().replace("-", "");
            open.studentUUId = student.studentUUId;
            open.applyTime = LocalDateTime.now().format(TIME);
            applications.put(open.applyId, open);
        }
        JsonObject answer = answer("0", null);
        answer.addProperty("hasData", "1");
        answer.addProperty("applyId", open.applyId);
        answer.addProperty("applyStatus", open.applyStatus);
        return answer;
    }

    /** All the student's applications, newest first. */
    private JsonObject queryStudentApplies(Student student) {
        List<Application> own = new ArrayList<>();
        for (Application a : applications.values()) {
            if (a.studentUUId.equals(student.studentUUId)) {
                own.add(0, a);
            }
        }
        JsonArray list = new JsonArray();
        for (Application a : own) {
            JsonObject item = new JsonObject();
            item.addProperty("applyId", a.applyId);
            item.addProperty("applyStatus", a.applyStatus);
            item.addProperty("strCreditSum", field(a.trainLoan, "strCreditSum"));
            item.addProperty("course", field(a.trainLoan, "course"));
            item.addProperty("applyTime", a.applyTime);
            list.add(item);
        }
        JsonObject answer = answer("0", null);
        answer.add("dataList", list);
        return answer;
    }

    private JsonObject queryApplies(Application a) {
        JsonObject answer = answer("0", null);
        answer.addProperty("flagTrainInfo", a.trainLoan != null ? "1" : "0");
        answer.addProperty("flagPersonal", a.personal != null ? "1" : "0");
        answer.addProperty("flagUniversityinfo", a.school != null ? "1" : "0");
        answer.addProperty("flagContactperson", a.contacts != null ? "1" : "0");
        answer.addProperty("flagImageData", imagesComplete(a) ? "1" : "0");
        answer.addProperty("modifUniversityinfo", editable(a) ? "0" : "1");
        return answer;
    }

    /** Submits the application when all five sections are there. */
    private JsonObject submitApply(Application a) {
        if (!editable(a)) {
            return answer("1", "申请已提交，请勿重复提交");
        }
        if (a.trainLoan == null) {
            return answer("1", "请先填写培训贷款信息");
        }
        if (a.personal == null) {
            return answer("1", "请先填写个人信息");
        }
        if (a.contacts == null) {
            return answer("1", "请先填写联系人信息");
        }
        if (!imagesComplete(a)) {
            return answer("1", "请先上传身份证和银行卡照片");
        }
        if (a.school == null) {
            return answer("2", "学籍信息未通过，请重新填写学籍信息");
        }
        a.applyStatus = "1";
        addHistory(a, "1", "申请已提交", "您的借款申请已提交，请等待审核");
        return answer("0", null);
    }

    private JsonObject queryApplyDetail(Application a) {
        JsonObject answer = loanSummary(a);
        answer.add("data", a.history.deepCopy());
        return answer;
    }

    private JsonObject queryApplyProgress(Application a) {
        if (a.grantDate == null) {
            return answer("1", "该申请尚未放款");
        }
        Org org = org(field(a.trainLoan, "orgCode"));
        BigDecimal credit;
        try {
            credit = new BigDecimal(field(a.trainLoan, "strCreditSum"));
        } catch (NumberFormatException e) {
            credit = null;
        }
        if (org == null || credit == null) {
            return answer("1", "借款信息不完整");
        }
        JsonObject answer = loanSummary(a);
        RepaymentPlan.fill(answer, credit, RepaymentPlan.months(field(a.trainLoan, "period")), org.monthlyRate,
                org.equalPrincipal, a.grantDate, LocalDate.now());
        return answer;
    }

    private JsonObject loanSummary(Application a) {
        JsonObject answer = answer("0", null);
        answer.addProperty("loanScheme", field(a.trainLoan, "loanPlan"));
        answer.addProperty("totalLoan", field(a.trainLoan, "strCreditSum"));
        answer.addProperty("tuition", field(a.trainLoan, "tuition"));
        answer.addProperty("course", field(a.trainLoan, "course"));
        return answer;
    }

    // ---- sections

    /** updateApplyInfo: the organisation of the code, hasData "0" when the code is unknown. */
    private JsonObject checkOrgCode(JsonObject req) {
        Org org = org(str(req, "orgCode"));
        JsonObject answer = answer("0", null);
        answer.addProperty("hasData", org != null ? "1" : "0");
        if (org != null) {
            answer.addProperty("orgName", org.orgName);
            answer.addProperty("schoolZone", org.schoolZone);
            answer.addProperty("loanPlan", org.loanPlan());
            answer.addProperty("cusId", org.cusId);
            answer.addProperty("productId", org.productId);
        }
        return answer;
    }

    /** The training loan section; the organisation fields are the table's, not the sender's. */
    private JsonObject submitLoanInfo(Application a, JsonObject req) {
        Org org = org(str(req, "orgCode"));
        if (org == null) {
            return answer("1", "机构验证码有误");
        }
        try {
            if (new BigDecimal(str(req, "strCreditSum")).signum() <= 0) {
                return answer("1", "请填写申请授信额度");
            }
        } catch (RuntimeException e) {
            return answer("1", "请填写申请授信额度");
        }
        JsonObject section = req.deepCopy();
        section.addProperty("orgName", org.orgName);
        section.addProperty("schoolZone", org.schoolZone);
        section.addProperty("loanPlan", org.loanPlan());
        section.addProperty("cusId", org.cusId);
        section.addProperty("productId", org.productId);
        a.trainLoan = section;
        return answer("0", null);
    }

    /** A stored section: hasData "1" and its fields as submitted, or hasData "0". */
    private static JsonObject section(JsonObject stored) {
        JsonObject answer = stored == null ? new JsonObject() : stored.deepCopy();
        answer.addProperty("codeInfo", "0");
        answer.addProperty("hasData", stored != null ? "1" : "0");
        return answer;
    }

    // ---- pictures

    private JsonObject queryImgList(Application a) {
        JsonArray list = new JsonArray();
        for (String type : IMAGE_TYPES) {
            String id = a.imageIds.get(type);
            if (id != null) {
                JsonObject item = new JsonObject();
                item.addProperty("type", type);
                item.addProperty("address", baseUrl + "/img/" + id);
                list.add(item);
            }
        }
        JsonObject answer = answer("0", null);
        answer.add("imageData", list);
        return answer;
    }

    private JsonObject uploadImage(Application a, JsonObject req) {
        String type = str(req, "imageType");
        if (type == null || type.isEmpty()) {
            return uploadFailed("图片类型为空");
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(String.valueOf(str(req, "image")));
        } catch (IllegalArgumentException e) {
            return uploadFailed("图片数据有误");
        }
        if (image.length == 0) {
            return uploadFailed("图片为空");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        images.put(id, image);
        String old = a.imageIds.put(type, id);
        if (old != null) {
            images.remove(old);
        }
        JsonObject answer = answer("0", null);
        answer.addProperty("success", "true");
        answer.addProperty("msg", "上传成功");
        return answer;
    }

    private static JsonObject uploadFailed(String msg) {
        JsonObject answer = answer("1", msg);
        answer.addProperty("success", "false");
        answer.addProperty("msg", msg);
        return answer;
    }

    synchronized byte[] image(String id) {
        return images.get(id);
    }

    // ---- for runs and tests (Backend's static methods)

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    synchronized String applyIdOf(String phone) {
        Student student = studentsByPhone.get(phone);
        String last = null;
        for (Application a : applications.values()) {
            if (student != null && a.studentUUId.equals(student.studentUUId)) {
                last = a.applyId;
            }
        }
        return last;
    }

    synchronized void moveStatus(String applyId, String applyStatus, String statusCode, String statusText,
                                 String statusRemark) {
        Application a = applications.get(applyId);
        if (a == null) {
            throw new IllegalArgumentException("no application " + applyId);
        }
        a.applyStatus = applyStatus;
        addHistory(a, statusCode, statusText, statusRemark);
        if (a.grantDate == null && ("8".equals(applyStatus) || "9".equals(applyStatus) || "10".equals(applyStatus))) {
            a.grantDate = LocalDate.now();
        }
    }

    synchronized void setVersions(String current, String minimum) {
        currentVersion = current;
        minimumVersion = minimum;
    }

    synchronized String currentVersion() {
        return currentVersion;
    }

    // ---- helpers

    /** Open for filling ("0") or waiting for more material ("2"). */
    private static boolean editable(Application a) {
        return "0".equals(a.applyStatus) || "2".equals(a.applyStatus);
    }

    private static boolean imagesComplete(Application a) {
        for (String type : IMAGE_TYPES) {
            if (!a.imageIds.containsKey(type)) {
                return false;
            }
        }
        return true;
    }

    private static void addHistory(Application a, String statusCode, String statusText, String statusRemark) {
        JsonObject entry = new JsonObject();
        entry.addProperty("statusCode", statusCode);
        entry.addProperty("statusText", statusText);
        entry.addProperty("opttime", LocalDateTime.now().format(TIME));
        entry.addProperty("statusRemark", statusRemark);
        a.history.add(entry);
    }

    private static Org org(String orgCode) {
        for (Org org : ORGS) {
            if (org.orgCode.equals(orgCode)) {
                return org;
            }
        }
        return null;
    }

    private static JsonObject answer(String codeInfo, String msgInfo) {
        JsonObject answer = new JsonObject();
        answer.addProperty("codeInfo", codeInfo);
        if (msgInfo != null) {
            answer.addProperty("msgInfo", msgInfo);
        }
        return answer;
    }

    private static JsonObject sessionGone() {
        return answer("3", "登录已失效，请重新登录");
    }

    /** A string member, or null when absent or not a plain value. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** A section's field, "" when the section or the field is missing. */
    private static String field(JsonObject section, String key) {
        String value = str(section, key);
        return value == null ? "" : value;
    }

    /** The plain phone number of a Des3-encrypted one, or null when it is not a phone number. */
    private static String phone(String value) {
        if (value == null) {
            return null;
        }
        try {
            String plain = Des3.decrypt(value);
            return plain != null && plain.matches("1\\d{10}") ? plain : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String phone) {
        try {
            return Des3.encrypt(phone);
        } catch (Exception e) {
            throw new IllegalStateException("Des3.encrypt failed", e);
        }
    }
}
