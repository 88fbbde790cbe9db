<?xml version="1.0" encoding="UTF-8"?>
<!--
  Transcript of one chat session as HTML (History.Transcript.XSL, applied by
  core.HistoryTranscript through shared.MailUtilities.xmlTransform).

  Input (the transcript column of the session, URL-decoded):
    <transcript>
      <message from="NAME" time="TIME">TEXT</message>
      ...
    </transcript>
  Parameters: PARM0 the prefix of default (anonymous) visitor names, PARM1 the start date line,
  PARM2 the operator line, PARM3 the visitor line, PARM4 the case line, PARM5 the member line,
  PARM6 unused (""). Empty lines are left out. Messages whose sender starts with PARM0 are shown
  as from a visitor.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:param name="PARM0" select="''"/>
  <xsl:param name="PARM1" select="''"/>
  <xsl:param name="PARM2" select="''"/>
  <xsl:param name="PARM3" select="''"/>
  <xsl:param name="PARM4" select="''"/>
  <xsl:param name="PARM5" select="''"/>
  <xsl:param name="PARM6" select="''"/>

  <xsl:template match="/">
    <html>
      <body>
        <xsl:call-template name="line"><xsl:with-param name="text" select="$PARM1"/></xsl:call-template>
        <xsl:call-template name="line"><xsl:with-param name="text" select="$PARM2"/></xsl:call-template>
        <xsl:call-template name="line"><xsl:with-param name="text" select="$PARM3"/></xsl:call-template>
        <xsl:call-template name="line"><xsl:with-param name="text" select="$PARM4"/></xsl:call-template>
        <xsl:call-template name="line"><xsl:with-param name="text" select="$PARM5"/></xsl:call-template>
        <xsl:call-template name="line"><xsl:with-param name="text" select="$PARM6"/></xsl:call-template>
        <table width="100%" cellspacing="0" cellpadding="2">
          <xsl:apply-templates select="//message"/>
        </table>
      </body>
    </html>
  </xsl:template>

  <xsl:template name="line">
    <xsl:param name="text"/>
    <xsl:if test="string-length($text) &gt; 0">
      <p class="header"><xsl:value-of select="$text"/></p>
    </xsl:if>
  </xsl:template>

  <xsl:template match="message">
    <xsl:variable name="who">
      <xsl:choose>
        <xsl:when test="string-length($PARM0) &gt; 0 and starts-with(@from, $PARM0)">client</xsl:when>
        <xsl:otherwise>operator</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <tr valign="top">
      <td class="time" width="15%"><xsl:value-of select="@time"/></td>
      <td class="{$who}" width="20%"><xsl:value-of select="@from"/></td>
      <td class="text"><xsl:value-of select="."/></td>
    </tr>
  </xsl:template>
</xsl:stylesheet>
