/*
 * Lists whether sharpening is skipped or which of three patterns is used; fromString maps stored
 * text back to a constant.
 */
package com.aldelio.cc.client.model;

public enum SharpenMatrix {
  DISUSE,             //シャープネス処理を行わない
  SHARPNESS_TYPE1,    //シャープネス処理パターンタイプ1
  SHARPNESS_TYPE2,    //シャープネス処理パターンタイプ2
  SHARPNESS_TYPE3,    //シャープネス処理パターンタイプ3
  ;

  /**
   * 列挙型シャープネスタイプを表す文字列から、対応するシャープネスタイプを取得する。<br>
   * 引数がnullまたは、一致する列挙型が存在しない場合は"null"を返す。
   * @param name 対応するシャープネスタイプを表した文字列
   *
   */
  public static SharpenMatrix fromString(String name) {
    // The match ignores case, so sharpness_type2 gives SHARPNESS_TYPE2.
    for (SharpenMatrix d : SharpenMatrix.values()) {
      if (d.name().equalsIgnoreCase(name)) {
        return d;
      }
    }
    return null;
  }

}
