<?xml version="1.0" encoding="UTF-8"?>
<!-- Sets the web application's CMS to cmshost:6400 and keeps the rest. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="param[@name='cms']/text()">cmshost:6400</xsl:template>
  <xsl:template match="@*|node()"><xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy></xsl:template>
</xsl:stylesheet>
