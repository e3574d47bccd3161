/*
 * Stands in for the YouTube Data API's video lookup (GET /youtube/v3/videos?id=&key=&part=), an
 * outside server the app cannot reach here, and for the video thumbnails it links
 * (/youtube/vi/{id}/default.jpg, a plain image in the video's colour). The app is pointed at it by
 * RestConfiguration.setYouTubeVideosUrl. Answers come from the "youtubeVideos" array
 * (stubs/data/youtube.json): the ids asked for, with the parts asked for.
 */
package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class YouTubeHandler extends StubHandler {

    public YouTubeHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        if (call.is("GET", "vi", "*", "default.jpg")) {
            thumbnail(call, this.data.first("youtubeVideos", "id", call.path.get(1)));
        } else if (!call.is("GET", "v3", "videos")) {
            notFound(call);
        } else if (call.query.get("key") == null || call.query.get("key").isEmpty()) {
            error(call, 403, "The request is missing a valid API key.");
        } else if (call.query.get("part") == null || call.query.get("part").isEmpty()) {
            error(call, 400, "No filter selected. Expected one of: part.");
        } else {
            List<String> parts = Arrays.asList(call.query.get("part").split(","));
            String host = call.exchange.getRequestHeaders().getFirst("Host");
            ObjectNode answer = StubData.MAPPER.createObjectNode();
            // No etag is put on the response or its items here, unlike the API's answers.
            answer.put("kind", "youtube#videoListResponse");
            ArrayNode items = answer.putArray("items");
            String ids = call.query.get("id") == null ? "" : call.query.get("id");
            for (String id : ids.split(",")) {
                ObjectNode video = this.data.first("youtubeVideos", "id", id);
                // Unknown ids are left out of the items, as the API does.
                if (video != null) {
                    items.add(item(video, parts, "http://" + host + "/youtube/vi/" + id + "/default.jpg"));
                }
            }
            ObjectNode pageInfo = answer.putObject("pageInfo");
            pageInfo.put("totalResults", items.size());
            pageInfo.put("resultsPerPage", items.size());
            ok(call, answer);
        }
    }

    private static ObjectNode item(ObjectNode video, List<String> parts, String thumbUrl) {
        ObjectNode item = StubData.MAPPER.createObjectNode();
        item.put("kind", "youtube#video");
        item.put("id", video.path("id").asText());
        if (parts.contains("snippet")) {
            ObjectNode snippet = item.putObject("snippet");
            snippet.put("publishedAt", video.path("publishedAt").asText());
            snippet.put("title", video.path("title").asText());
            snippet.put("description", video.path("description").asText());
            // Only the default size is given here, while the API's snippet also lists medium and
            // high thumbnails and carries channelId, tags and categoryId, which this stub leaves
            // out.
            ObjectNode thumb = snippet.putObject("thumbnails").putObject("default");
            thumb.put("url", thumbUrl);
            thumb.put("width", 120);
            thumb.put("height", 90);
            snippet.put("channelTitle", video.path("channelTitle").asText());
            ObjectNode localized = snippet.putObject("localized");
            localized.put("title", video.path("title").asText());
            localized.put("description", video.path("description").asText());
        }
        if (parts.contains("contentDetails")) {
            ObjectNode details = item.putObject("contentDetails");
            details.put("duration", video.path("duration").asText());
            // Definition, caption and licensedContent are fixed values here, while the API reports
            // each video's own.
            details.put("definition", "hd");
            details.put("caption", "false");
            details.put("licensedContent", false);
        }
        return item;
    }

    private void thumbnail(Call call, ObjectNode video) throws IOException {
        if (video == null) {
            call.exchange.sendResponseHeaders(404, -1);
            return;
        }
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(video.path("color").getTextValue()).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        call.exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        call.exchange.sendResponseHeaders(200, bytes.size());
        OutputStream os = call.exchange.getResponseBody();
        bytes.writeTo(os);
        os.close();
    }
}
