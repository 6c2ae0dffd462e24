/*
 * Stand-in server routes of the lesson screens' own calls: the course assistant shown on the
 * record/live class's communication tab. Seed data: seed-qa.json ("assistants" by course id); a
 * course without one answers 404. The lesson players' study progress: POST
 * /courses/resources/progresses is stored under "progresses" with the signed-in user's id (user_id) and answered with the stored record.
 */
package server;

import org.json.JSONObject;

public final class LessonViewRoutes {

    private LessonViewRoutes() {
    }

    public static void register(StandInServer s) {
        s.route("GET", "/v1/assistants/courses/{course_id}", (call, srv) -> {
            JSONObject all = srv.seed("seed-qa.json").getJSONObject("assistants");
            String course = call.params.get("course_id");
            if (!all.has(course)) {
                return StandInServer.Reply.json(404, new JSONObject().put("code", "NOT_FOUND").put("message", "no assistant"));
            }
            return StandInServer.Reply.json(all.getJSONObject(course));
        });
        s.route("POST", "/v1/courses/resources/progresses", (call, srv) -> {
            JSONObject progress = call.json().put("user_id", HomeRoutes.userId(srv, call));
            srv.stored("progresses").add(progress);
            return StandInServer.Reply.json(progress);
        });
    }
}
