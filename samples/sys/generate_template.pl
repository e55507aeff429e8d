#!/usr/bin/perl
# generate_template.pl <email file>: turns the email that the demo's Email box
# writes (to:, subject:, from:, Time Stamp:, Body:) into template.txt, the
# Lisp template of a one-hour meeting: its id from the subject, its initiator
# the sender, its attendees the sender and each address of To.
use strict;
use warnings;

my %field;
open(my $in, '<', $ARGV[0] // 'emailTemp.txt') or die "cannot read $ARGV[0]: $!\n";
while (my $line = <$in>) {
    chomp $line;
    last if $line =~ /^Body:/;
    $field{lc $1} = $2 if $line =~ /^([^:]+):\s*(.*?)\s*$/;
}
close($in);

# a value may hold no quote and no parenthesis
sub clean { my $s = shift // ''; $s =~ s/["()]//g; return $s; }

my $from = clean($field{from});
my $subject = clean($field{subject});
(my $id = $subject) =~ s/[\s,]+/-/g;
$id = 'meeting' if $id eq '';
my @attendees = ($from);
for my $to (split /[\s,;]+/, clean($field{to})) {
    push @attendees, $to if $to ne '' && !grep { $_ eq $to } @attendees;
}

open(my $out, '>', 'template.txt') or die "cannot write template.txt: $!\n";
print $out "(template (meeting-id \"$id\") (msg-id \"NEW\") (timestamp \"" . clean($field{'time stamp'})
    . "\") (initiator \"$from\") (duration 3600) (time-slots )(attendants ";
print $out "(attendant (id \"$_\") (level 1.0)) " for @attendees;
print $out ")(purposes (purpose (predefined-kind \"nil\") (expected-gain null) (description \"$subject\") (special-note \"nil\"))))\n";
close($out);
