// Stand-in for the real comic-library server: page and cover images made with the JDK's image classes.
package replacement.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

final class Pages {

  private Pages() {
  }

  static int number(Map<String, String> q, String name, int absent) {
    return q.containsKey(name) ? Integer.parseInt(q.get(name)) : absent;
  }

  /**
   * The image a page state "book_page_op_loc_dir" asks for: the page, its left or right part split
   * at the middle moved by the offset, or the page and the next side by side (the page on the
   * right when reading right to left); then trimmed, rotated, scaled, sharpened and contrasted.
   */
  static BufferedImage render(Library lib, Library.Book b, String pageState, Map<String, String> q) throws IOException {
    String[] part = pageState.toLowerCase().split("_");
    int index = Integer.parseInt(part[1]) - 1;
    BufferedImage img = lib.page(b, index, q.get("sortingMode"));
    int w = img.getWidth(), h = img.getHeight();
    if (part[2].startsWith("s")) {
      int middle = Math.max(1, Math.min(w - 1, w / 2 + number(q, "offset", 0)));
      img = part[3].startsWith("l") ? img.getSubimage(0, 0, middle, h) : img.getSubimage(middle, 0, w - middle, h);
    } else if (part[2].startsWith("m")) {
      BufferedImage next = lib.page(b, Math.min(index + 1, b.pages.size() - 1), q.get("sortingMode"));
      BufferedImage left = part[4].equals("r2l") ? next : img, right = left == img ? next : img;
      img = canvas(left.getWidth() + right.getWidth(), Math.max(h, next.getHeight()));
      Graphics2D g = img.createGraphics();
      g.drawImage(left, 0, 0, null);
      g.drawImage(right, left.getWidth(), 0, null);
      g.dispose();
    }
    if (q.containsKey("trimLevel")) img = trim(img, number(q, "trimLevel", 0) * 12);
    if (number(q, "rotation", 0) != 0) img = rotate(img, number(q, "rotation", 0));
    img = scale(img, number(q, "width", 0), number(q, "height", 0), q.get("interpolation"));
    String sharpness = q.get("sharpness");
    if (sharpness != null) {
      // SHARPNESS_TYPE1 to 3 sharpen more and more
      float a = 0.125f * (1 << sharpness.charAt(sharpness.length() - 1) - '0');
      img = new ConvolveOp(new Kernel(3, 3, new float[] {0, -a, 0, -a, 1 + 4 * a, -a, 0, -a, 0}), ConvolveOp.EDGE_NO_OP,
          null).filter(img, null);
    }
    if (q.containsKey("contrast")) {
      float c = number(q, "contrast", 0) / 100f;
      img = new RescaleOp(c, 128 * (1 - c), null).filter(img, null);
    }
    return img;
  }

  private static BufferedImage canvas(int w, int h) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, w, h);
    g.dispose();
    return img;
  }

  /** Cuts the margins whose pixels are within the tolerance of the top-left pixel's colour. */
  private static BufferedImage trim(BufferedImage img, int tolerance) {
    int background = img.getRGB(0, 0);
    int x0 = img.getWidth(), y0 = img.getHeight(), x1 = -1, y1 = -1;
    for (int y = 0; y < img.getHeight(); y++) {
      for (int x = 0; x < img.getWidth(); x++) {
        int rgb = img.getRGB(x, y);
        for (int shift = 0; shift < 24; shift += 8) {
          if (Math.abs((rgb >> shift & 255) - (background >> shift & 255)) > tolerance) {
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
          }
        }
      }
    }
    return x1 < 0 ? img : img.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
  }

  /** Turns the image clockwise by 90, 180 or 270 degrees. */
  private static BufferedImage rotate(BufferedImage img, int angle) {
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage r = angle % 180 == 0 ? canvas(w, h) : canvas(h, w);
    AffineTransform t = AffineTransform.getTranslateInstance(r.getWidth() / 2.0, r.getHeight() / 2.0);
    t.rotate(Math.toRadians(angle));
    t.translate(-w / 2.0, -h / 2.0);
    Graphics2D g = r.createGraphics();
    g.drawImage(img, t, null);
    g.dispose();
    return r;
  }

  /**
   * Fits the image into width x height, or to the one given; both negative (full screen) fill
   * exactly that size; neither keeps the size. The JDK has no Lanczos: LANCZOS3 scales bicubic.
   */
  private static BufferedImage scale(BufferedImage img, int width, int height, String interpolation) {
    double sx = (double) width / img.getWidth(), sy = (double) height / img.getHeight();
    if (width >= 0 || height >= 0) {
      sx = sy = width > 0 && height > 0 ? Math.min(sx, sy) : width > 0 ? sx : height > 0 ? sy : 1;
    }
    int w = Math.max(1, (int) Math.round(Math.abs(sx) * img.getWidth()));
    int h = Math.max(1, (int) Math.round(Math.abs(sy) * img.getHeight()));
    if (w == img.getWidth() && h == img.getHeight()) return img;
    Image source = "AREA_AVERAGING".equals(interpolation) ? img.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING) : img;
    BufferedImage r = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = r.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, "NEAREST_NEIGHBOR".equals(interpolation)
        ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : "BILINEAR".equals(interpolation)
        ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g.drawImage(source, 0, 0, w, h, null);
    g.dispose();
    return r;
  }

  /** A cover: centred on a white width x height canvas when padded, a reading-progress bar below. */
  static BufferedImage cover(BufferedImage img, int width, int height, boolean padding, double progress) {
    if (padding && width > 0 && height > 0) {
      BufferedImage padded = canvas(width, height);
      Graphics2D g = padded.createGraphics();
      g.drawImage(img, (width - img.getWidth()) / 2, (height - img.getHeight()) / 2, null);
      g.dispose();
      img = padded;
    }
    if (progress > 0) {
      Graphics2D g = img.createGraphics();
      int bar = Math.max(2, img.getHeight() / 20);
      g.setColor(Color.DARK_GRAY);
      g.fillRect(0, img.getHeight() - bar, img.getWidth(), bar);
      g.setColor(new Color(0x33b5e5));
      g.fillRect(0, img.getHeight() - bar, (int) Math.round(img.getWidth() * Math.min(1, progress)), bar);
      g.dispose();
    }
    return img;
  }

  static byte[] jpeg(BufferedImage img, int quality) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(quality / 100f);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
      writer.setOutput(stream);
      writer.write(null, new IIOImage(img, null, null), param);
    } finally {
      writer.dispose();
    }
    return out.toByteArray();
  }
}
